// Stand-in for the CMCC number-login SDK's login-button listener (not the real SDK): told when a
// login on the auth page starts and when it completes.
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface GenLoginClickListener {
    void onLoginClickStart(Context context, JSONObject json);

    void onLoginClickComplete(Context context, JSONObject json);
}
