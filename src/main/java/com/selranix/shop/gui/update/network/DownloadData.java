/*
 * Downloads a URL into memory under a watchdog. start() runs up to six rounds, each on a fresh
 * DownloadThread that sends an HTTP GET through CheckSSL.client() and, on status 200, stores the
 * body and sets finish. The caller polls for up to timeout steps of sleep(1). A round ends early
 * when finish is set or the thread dies; at the last step the response is closed and the thread
 * stopped. The getters read the fields left after start() returns.
 */
package com.selranix.shop.gui.update.network;

import com.sept.client.impl.InternetCommon;

import library.CheckSSL;
import library.LogV2;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadData extends InternetCommon {

    private String url2;

    private byte[] bytes;
    private int timeout;
    private int code;
    private boolean finish = false;
    private String message = "";

    public DownloadData(int timeout) {
        this.timeout = timeout;
    }

    private CloseableHttpResponse response;
    private Thread t;

    public void start(String urlDownload) {
        System.out.println("DownloadData start");
        for (int j = 0; j < 6; j++) {
            LogV2.append("log/log.txt", j + " - " + urlDownload  + " - " + timeout);
            // The first round always uses the given URL; later rounds switch to url2 when setUrl2
            // supplied one.
            if (j == 0) {
                t = new DownloadThread(urlDownload);
            } else if (url2 != null) {
                t = new DownloadThread(url2);
            } else {
                t = new DownloadThread(urlDownload);
            }
            t.start();
            // With timeout 120 a round polls at most 120 times, logging progress at steps 0, 10,
            // 20 and so on.
            for (int i = 0; i < timeout; i++) {
                sleep(1);
                if (finish) {
                    message = "download finish after " + i;
                    break;
                }
                if (!t.isAlive()) {
                    break;
                }
                // timed out: close the response and abort the download thread
                if (i == timeout - 1) {
                    // The close runs on its own thread so the poll loop does not wait on it. If
                    // execute has not returned, response may be null or left from an earlier
                    // round, and the exception is swallowed.
                    new Thread(() -> {
                        try {
                            response.close();
                        } catch (Exception e1) {
                        }
                    }).start();
                    try {
                        t.stop();
                    } catch (Exception e) {
                    }
                }

                if (i % 10 == 0) {
                    String s = urlDownload + " download " + i + "s";
                    System.out.println(s);
                    LogV2.append("log/log.txt", s);
                }
            }
            // A failed round sets "bad internet" and sleeps before the next round. After six
            // failed rounds, finish stays false.
            if (finish) {
                break;
            }
            message = "bad internet";
            sleep(1);
        }
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getCode() {
        return code;
    }

    public boolean isFinish() {
        return finish;
    }

    public String getMessage() {
        return message;
    }

    protected class DownloadThread extends Thread {

        protected String urlDownload;

        /**
         * The constructor runs on the caller's thread, so finish and message are reset before the
         * new thread starts, and the poll loop cannot see the previous round's flag.
         */
        DownloadThread(String urlDownload) {
            this.urlDownload = urlDownload;
            message = "";
            finish = false;
        }

        @Override
        public void run() {
            try {
                CloseableHttpClient httpclient = CheckSSL.client();

                HttpGet httpget = new HttpGet(urlDownload);

                // token comes from InternetCommon; when set, it is sent unchanged as the
                // Authorization header.
                if (token != null) {
                    System.out.println("DownloadData Authorization set");
                    httpget.setHeader("Authorization", token);
                }

                response = httpclient.execute(httpget);

                System.out.println("response.returnResponse();");

                code = response.getStatusLine().getStatusCode();

                LogV2.append("log/log.txt",urlDownload + " - DownloadData.this.code :" + code);

                // A non-200 status leaves bytes and finish untouched, so the round ends when this
                // thread exits and start() tries again. code keeps the last status seen.
                if (code == 200) {
                    System.out.println(
                            "DownloadData download bytes");
                    bytes = EntityUtils.toByteArray(response.getEntity());
                    int length = bytes.length;
                    LogV2.append("log/log.txt",urlDownload + " - length :" + length);
                    System.out.println(
                            "DownloadData download bytes.length=" + length);
                    finish = true;
                    message = "finish";
                }
            } catch (Exception ioexc) {
                System.out.println("ioexc " + ioexc.getMessage());
                message = "bad";
            }
        }
    }
}
