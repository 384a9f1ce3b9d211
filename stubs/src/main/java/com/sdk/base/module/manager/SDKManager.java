// Stand-in for the CUCC number-login SDK's SDKManager (not the real SDK): holds the debug switch.
package com.sdk.base.module.manager;

public class SDKManager {
    public static volatile boolean debug;

    public static void setDebug(boolean debug) {
        SDKManager.debug = debug;
    }
}
