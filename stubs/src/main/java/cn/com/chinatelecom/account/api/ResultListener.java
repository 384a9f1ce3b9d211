// Stand-in for the CTCC number-login SDK's result listener (not the real SDK): receives the JSON text
// of a requestPreLogin result.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
