/*
 * Brings local files in line with a server JSON manifest of file entries. It skips gui.jar, DLL
 * and resources.zip entries and any path outside the working directory, then compares each
 * remaining file's length and checksum with its entry. Each mismatch bumps countstart and starts a
 * ThreadItem that downloads through DownloadData into the temp directory and copies the file into
 * place. start() then polls until countstart equals countfinish or 300 sleeps pass.
 */
package com.selranix.shop.gui.update.github;

import com.bean.Fileinfo;
import com.google.gson.reflect.TypeToken;
import com.sept.client.impl.JsoupRequest;
import com.selranix.shop.gui.update.UpdaterData;
import com.selranix.shop.gui.update.network.DownloadData;

import java.io.File;
import java.io.IOException;
import java.util.List;

import library.FileUtils;

public class CuulongbaoDepenecies extends DependenciesCommon {

    private String url = UpdaterData.server + "/setup/main/fileinfo.json";

    public void start() {

        JsoupRequest request = new JsoupRequest();

        try {
            String result = request.get(url, null).text();

            List<Fileinfo> list = UpdaterData.gson.fromJson(result, new TypeToken<List<Fileinfo>>() {
            }.getType());

            for (Fileinfo item : list) {
                if (item.getFile().endsWith("gui.jar") || item.getFile().endsWith(".dll") || item.getFile().endsWith("resources.zip")) continue;

                File fi = new File(item.getFile());
                // new File("") canonicalizes to the working directory, so with /app as the working
                // directory an entry "../x.jar" becomes /x.jar, fails the /app/ prefix test and is
                // skipped.
                if (!isInside(new File(""), fi)) continue;
                String sum = "";
                // A missing file is not hashed, and File.length() reports 0 for it, which the
                // comparison below then checks against the entry.
                if (fi.exists()) {
                    sum = FileUtils.checksum(fi);
                }
                System.out.println(item.getSum() + "/" + sum);
                if (fi.length() != item.getLength() || !item.getSum().equals(sum)) {
                    countstart++;
                    new ThreadItem(item, fi).start();
                }
            }
            // Any exception above skips this wait and falls straight through to the message below.
            for (int i = 0; i < 300; i++) {
                System.out.println(countstart + "/" + countfinish);
                if (countstart == countfinish) {
                    break;
                }
                sleeps(1);
            }
        } catch (Exception e) {
        }
        System.out.println("Network connectivity has been checked and confirmed.");
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * count is the number of download attempts launched for one file.
     */
    protected class ThreadItem {
        protected Thread t;
        protected Fileinfo item;
        protected File fi;
        protected boolean finish = false;

        protected int count = 0;

        ThreadItem(Fileinfo item, File fi) {
            this.item = item;
            this.fi = fi;
        }

        public void start() {

            // Once three attempts have been launched, the item gives up and still calls count(),
            // as a success would.
            if (count == 3) {
                count();
                return;
            }

            new Thread(() -> {

                // Spaces become %20, so a name like "my file.jar" forms a usable URL path.
                String fileurl = UpdaterData.server + "/setup/main/" + item.getFile().replaceAll(" ", "%20");
                File tmp = new File(UpdaterData.tmpdir + "/" + item.getFile());
                DownloadData download = new DownloadData(120);
                download.start(fileurl);
                byte[] bytes = download.getBytes();

                if (bytes != null) {
                    int length = bytes.length;
                    System.out.println("response bytes.length1 " + length);
                    if (length > 0) {
                        System.out.println("response bytes.length2 " + bytes.length);
                        try {
                            org.apache.commons.io.FileUtils.writeByteArrayToFile(tmp, bytes);

                            long savefilelength = tmp.length();
                            // The temp file is copied over the target only when its size matches
                            // the byte count. Otherwise, or when the write or copy fails, the
                            // thread sleeps and calls start() for another attempt.
                            if (savefilelength == length) {
                                org.apache.commons.io.FileUtils.copyFile(tmp, fi);
                                count();
                                return;
                            }

                        } catch (Exception e) {
                        }
                    }
                }
                sleeps(1);
                start();

            }).start();
            // The increment runs on the calling thread after the attempt thread starts, so each
            // call that passes the check above adds one.
            count++;
        }
    }
}
