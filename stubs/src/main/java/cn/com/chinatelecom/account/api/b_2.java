// Stand-in for the CTCC number-login SDK's string helper (not the real SDK): a(s) starts a
// StringBuilder with s.
package cn.com.chinatelecom.account.api;

public class b_2 {
    public static StringBuilder a(String s) {
        return new StringBuilder(s);
    }
}
