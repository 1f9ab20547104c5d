/*
 * Runs the update jobs end to end against a small HTTP server that serves files from a temporary
 * folder. Each test lays out server files with put, runs a job, then reads what the job wrote into
 * the process working directory. The server address lives in the static UpdaterData.server, so
 * clean resets it before every test and removes leftovers. Jobs must be built after that reset
 * because their download prefix is fixed at construction.
 */
package com.selranix.shop.gui.update;

import static org.junit.jupiter.api.Assertions.*;

import com.bean.Fileinfo;
import com.selranix.shop.gui.update.github.CuulongbaoDepenecies;
import com.selranix.shop.gui.update.github.JavaDepenecies;
import com.selranix.shop.gui.update.github.Updateinfo;
import com.selranix.shop.gui.update.network.DownloadData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateJobsTest {

    /**
     * Shared by all tests; request paths map directly onto files below this folder.
     */
    @TempDir
    static Path root;
    static HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile; holds
     * the last request's Authorization header, or null.
     */
    static volatile String authorization;

    @BeforeAll
    static void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // The leading slash is dropped, so /a/b resolves to root/a/b; a missing file gets 404
            // with no body, which -1 signals.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing the exchange completes the response for the client.
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @BeforeEach
    void clean() throws Exception {
        // Reset each time because one test points it at a closed port, and jobs read it when
        // created.
        UpdaterData.server = "http://127.0.0.1:" + server.getAddress().getPort();
        // Jobs write relative to the working directory, so earlier output is removed, including a
        // file one level above it.
        for (String name : new String[] {"execute_lib", "log", "tmp", "app", "two.txt", "same.txt", "gui.jar", "x.dll", "resources.zip", "../outside.txt", "escaped.jar"}) {
            FileUtils.deleteQuietly(new File(name));
        }
    }

    static void put(String path, String text) throws Exception {
        // Commons IO creates missing parent folders, so nested server paths need no setup.
        FileUtils.writeStringToFile(root.resolve(path).toFile(), text, StandardCharsets.UTF_8);
    }

    static String read(String path) throws Exception {
        return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
    }

    /**
     * Builds one JSON object with the three Fileinfo fields; values are not escaped, so names must
     * avoid quotes and backslashes.
     */
    static String entry(String file, String sum, long length) {
        return "{\"file\":\"" + file + "\",\"sum\":\"" + sum + "\",\"length\":" + length + "}";
    }

    @Test
    void cuulongbaoDepeneciesReplacesChangedFiles() throws Exception {
        // The space checks that the name survives the request, since getPath decodes the request
        // path before the lookup.
        put("setup/main/app/one file.txt", "one");
        put("setup/main/two.txt", "second");
        put("setup/main/same.txt", "new");
        FileUtils.writeStringToFile(new File("two.txt"), "old", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File("same.txt"), "old", StandardCharsets.UTF_8);
        // same.txt already has the listed length 3 locally but is still expected to be replaced,
        // so a matching length alone does not keep a file.
        put("setup/main/fileinfo.json", "[" + entry("app/one file.txt", "s1", 3) + "," + entry("two.txt", "s2", 6) + "," + entry("same.txt", "s3", 3) + "]");

        new CuulongbaoDepenecies().start();

        assertEquals("one", read("app/one file.txt"));
        // The job is expected to leave a copy under tmp as well as placing the file at its listed
        // path.
        assertEquals("one", read("tmp/app/one file.txt"));
        assertEquals("second", read("two.txt"));
        assertEquals("new", read("same.txt"));
    }

    @Test
    void javaDepeneciesFetchesMissingLibraries() throws Exception {
        // The list lives under dependencies/main and names files fetched from that same folder
        // into execute_lib.
        put("dependencies/main/files.txt", "a.jar\nb.jar\n");
        put("dependencies/main/a.jar", "aaa");
        put("dependencies/main/b.jar", "bb");

        new JavaDepenecies().start();

        assertEquals("aaa", read("execute_lib/a.jar"));
        assertEquals("bb", read("execute_lib/b.jar"));
    }

    @Test
    void updateinfoReadsTheVersionsMap() throws Exception {
        // This manifest is a JSON object keyed by name, under update/main/ plus the version,
        // unlike the array the setup job reads.
        put("update/main/2.0/fileinfo.json", "{\"a\":" + entry("a.jar", "s1", 3) + ",\"b\":" + entry("b/c.txt", "s2", 12) + "}");

        Updateinfo updateinfo = new Updateinfo();
        updateinfo.start("2.0");

        Map<String, Fileinfo> info = updateinfo.getUpdateInfo();
        assertEquals(2, info.size());
        assertEquals("b/c.txt", info.get("b").getFile());
        assertEquals("s2", info.get("b").getSum());
        assertEquals(12, info.get("b").getLength());
    }

    @Test
    void downloadDataSendsTokenAndLogs() throws Exception {
        put("data.bin", "payload");
        String url = UpdaterData.server + "/data.bin";
        // The instance initializer sets the inherited protected token, which must reach the server
        // as the Authorization header.
        DownloadData download = new DownloadData(5) {
            {
                token = "Bearer t";
            }
        };

        download.start(url);

        assertTrue(download.isFinish());
        assertEquals(200, download.getCode());
        assertEquals("payload", new String(download.getBytes(), StandardCharsets.UTF_8));
        assertEquals("Bearer t", authorization);
        // On success the log line is expected to start with 0 and end with the constructor
        // argument 5, with the URL in between.
        assertTrue(read("log/log.txt").contains("0 - " + url + " - 5"));
    }

    @Test
    void jobsPassOverSkippedAndCurrentFiles() throws Exception {
        for (String name : new String[] {"gui.jar", "x.dll", "resources.zip", "outside.txt", "same.txt"}) {
            put("setup/main/" + name, "new");
        }
        FileUtils.writeStringToFile(new File("same.txt"), "abc", StandardCharsets.UTF_8);
        // The gui.jar, .dll and .zip entries and the path above the working directory must not be
        // written, and same.txt must keep its local content.
        put("setup/main/fileinfo.json", "[" + entry("gui.jar", "s", 3) + "," + entry("x.dll", "s", 3) + ","
                + entry("resources.zip", "s", 3) + "," + entry("../outside.txt", "s", 3) + ","
                + entry("same.txt", "900150983cd24fb0d6963f7d28e17f72", 3) + "]");
        // Here the list is separated by a space; kept.jar already exists locally, and
        // ../escaped.jar points outside dependencies/main.
        put("dependencies/main/files.txt", "kept.jar ../escaped.jar");
        put("dependencies/main/kept.jar", "new");
        put("dependencies/escaped.jar", "new");
        FileUtils.writeStringToFile(new File("execute_lib/kept.jar"), "old", StandardCharsets.UTF_8);

        new CuulongbaoDepenecies().start();
        new JavaDepenecies().start();

        // No tmp or log folder appearing means no download was attempted for any passed-over
        // entry.
        for (String name : new String[] {"gui.jar", "x.dll", "resources.zip", "../outside.txt", "escaped.jar", "tmp", "log"}) {
            assertFalse(new File(name).exists(), name);
        }
        assertEquals("abc", read("same.txt"));
        assertEquals("old", read("execute_lib/kept.jar"));
    }

    @Test
    void jobsWriteNothingWhenServerIsDown() throws Exception {
        // Nothing listens on port 1 of the loopback address, so every connection is refused.
        UpdaterData.server = "http://127.0.0.1:1";

        Updateinfo updateinfo = new Updateinfo();
        updateinfo.start("2.0");
        new CuulongbaoDepenecies().start();
        new JavaDepenecies().start();

        // A null map, not an empty one, marks that no update info was read.
        assertNull(updateinfo.getUpdateInfo());
        for (String name : new String[] {"execute_lib", "tmp", "log"}) {
            assertFalse(new File(name).exists(), name);
        }
    }

    @Test
    void downloadDataRetriesRefusedConnection() throws Exception {
        DownloadData download = new DownloadData(2);
        download.start("http://127.0.0.1:1/data.bin");

        // With only refused connections, the download ends unfinished with code 0, since no HTTP
        // status was ever received.
        assertFalse(download.isFinish());
        assertNull(download.getBytes());
        assertEquals(0, download.getCode());
        // A log line containing "5 - " is expected even though the constructor was given 2.
        assertTrue(read("log/log.txt").contains("5 - "));
    }

    @Test
    void downloadDataTriesSecondAddressAfterMissingFile() throws Exception {
        put("data.bin", "payload");
        DownloadData download = new DownloadData(1);
        // The second address is used after the first answers 404, and the log records the first
        // URL after a 1.
        download.setUrl2(UpdaterData.server + "/data.bin");
        download.start(UpdaterData.server + "/missing.bin");

        assertEquals(200, download.getCode());
        assertEquals("payload", new String(download.getBytes(), StandardCharsets.UTF_8));
        assertTrue(read("log/log.txt").contains("1 - " + UpdaterData.server + "/missing.bin"));
    }

    @Test
    void downloadDataGivesUpOnMissingFile() throws Exception {
        DownloadData download = new DownloadData(120);
        // Even when given 120, the download must stop within 60 seconds, keeping 404 as its code
        // and "bad internet" as its message.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> download.start(UpdaterData.server + "/missing.bin"));

        assertFalse(download.isFinish());
        assertEquals(404, download.getCode());
        assertNull(download.getBytes());
        assertEquals("bad internet", download.getMessage());
        assertTrue(read("log/log.txt").contains("5 - "));
    }
}
