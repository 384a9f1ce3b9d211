// Stand-in for the CTCC number-login SDK's settings (not the real SDK): c() gives the report upload
// URL, the setting url, which a caller points at its report server.
package cn.com.chinatelecom.account.api.e;

public class g_2 {
    public static volatile String url = "https://log.report.example/api/v1/upload";

    public static String c() {
        return url;
    }
}
