/*
 * Holds a protected request token and a sleep that ignores interruption.
 */
package com.sept.client.impl;

public class InternetCommon {

    protected String token;

    protected void sleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
        }
    }
}
