// Stand-in for the CUCC number-login SDK's result listener (not the real SDK): receives the JSON text
// of a getLoginPhone result.
package com.unikuwei.mianmi.account.shield;

public interface ResultListener {
    void onResult(String result);
}
