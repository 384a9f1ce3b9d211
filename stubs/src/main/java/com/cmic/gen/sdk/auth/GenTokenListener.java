// Stand-in for the CMCC number-login SDK's token listener (not the real SDK): receives each result
// as its numeric code and its JSON ("resultCode" as a String, "103000" for success).
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
    void onGetTokenComplete(int code, JSONObject json);
}
