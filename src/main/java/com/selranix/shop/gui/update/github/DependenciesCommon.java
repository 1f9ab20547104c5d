/*
 * Base state for download jobs: a server-derived path prefix, plus start and finish counters.
 */
package com.selranix.shop.gui.update.github;

import com.selranix.shop.gui.update.UpdaterData;

public class DependenciesCommon {

    /**
     * Built from UpdaterData.server when each instance is created, so later changes to the server
     * address do not affect existing instances.
     */
    protected String github_prefix = UpdaterData.server + "/dependencies/main/";

    protected int countstart = 0;
    protected int countfinish = 0;

    protected synchronized void count() {
        countfinish++;
    }

    protected void sleeps(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
        }
    }
}
