// Stand-in for the CMCC number-login SDK's debug switch (not the real SDK): with debug mode on,
// GenAuthnHelper logs each result it answers.
package com.cmic.gen.sdk.auth;

public class c_2 {
    static volatile boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
