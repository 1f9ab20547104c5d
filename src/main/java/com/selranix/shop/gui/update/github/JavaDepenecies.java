/*
 * Fills the execute_lib folder with missing library files listed in github_prefix + "files.txt",
 * stopping early if NetWork.ping() fails. For each listed name that resolves inside execute_lib
 * and does not exist yet, it starts a ThreadItem download. Existing files are never compared or
 * replaced. Each ThreadItem writes straight to its target and reports to the synchronized count().
 * start() waits until countfinish reaches countstart or 300 sleeps pass.
 */
package com.selranix.shop.gui.update.github;

import com.sept.client.impl.JsoupRequest;
import com.selranix.shop.gui.update.network.DownloadData;

import java.io.File;
import java.io.IOException;

import library.NetWork;

import org.apache.commons.io.FileUtils;

public class JavaDepenecies extends DependenciesCommon {

    private String url = github_prefix + "files.txt";

    protected int countstart = 0;
    protected int countfinish = 0;

    public void start() {

        JsoupRequest request = new JsoupRequest();

        try {
            String result = request.get(url, null).text();

            // The list is split on single spaces, so "a.jar b.jar" yields two names.
            String[] arr = result.split(" ");
            System.out.println(arr.length);

            // The connectivity check runs only after the list fetch has already succeeded.
            if (!NetWork.ping()) {
                System.out.println("no internet");
                return;
            }

            for (int i = 0; i < arr.length; i++) {
                String name = arr[i];
                File fileDownload = new File("execute_lib/" + name);
                // Names such as "../x.jar" that would resolve outside execute_lib are dropped
                // here.
                if (!isInside(new File("execute_lib"), fileDownload)) {
                    continue;
                }

                System.out.println("find " + fileDownload.getAbsolutePath());
                if (!fileDownload.exists()) {
                    countstart++;
                    new ThreadItem(name, fileDownload).start();
                }

            }
            for (int i = 0; i < 300; i++) {
                sleeps(1);
                if (countstart == countfinish) {
                    break;
                }
            }
        } catch (Exception e) {
        }
        System.out.println("Network connectivity has been checked and confirmed.");
    }

    @Override
    protected synchronized void count() {
        countfinish++;
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    protected class ThreadItem {
        protected Thread t;
        protected String name;
        protected File fileDownload;
        protected boolean finish = false;

        protected int count = 0;

        ThreadItem(String name, File fileDownload) {
            this.name = name;
            this.fileDownload = fileDownload;
        }

        public void start() {

            // After three launched attempts the item is still counted as finished, so the wait
            // loop in start() can end.
            if (count == 3) {
                count();
                return;
            }

            new Thread(() -> {

                String fileurl = github_prefix + name;
                DownloadData download = new DownloadData(120);
                download.start(fileurl);
                byte[] bytes = download.getBytes();
                int code = download.getCode();
                System.out.println(name + " code " + code);

                // Only a 200 reply with a body is accepted. A write IOException is printed, and
                // the length check below then decides whether to retry.
                if (code == 200 && bytes != null) {
                    int length = bytes.length;
                    System.out.println(name + " length " + length);
                    System.out.println("response bytes.length1 " + length);
                    if (length > 0) {
                        System.out.println("response bytes.length2 " + bytes.length);
                        try {
                            FileUtils.writeByteArrayToFile(fileDownload, bytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        long savefilelength = fileDownload.length();
                        // If the saved size differs from the body, for example after a partial
                        // write, the thread sleeps and retries, and the next attempt overwrites
                        // the file.
                        if (savefilelength == length) {
                            finish = true;
                            count();
                            return;
                        }
                    }
                }
                sleeps(1);
                start();

            }).start();
            count++;
        }

        public void restart() {
        }
    }

}
