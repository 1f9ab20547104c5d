/*
 * Shared mutable settings: one Gson instance, the temp folder name, and a server address that the
 * update.server system property can override.
 */
package com.selranix.shop.gui.update;

import com.google.gson.Gson;

public class UpdaterData {

    public static Gson gson = new Gson();
    public static String tmpdir = "tmp";
    public static String server = System.getProperty("update.server", "https://downloads.example");
}
