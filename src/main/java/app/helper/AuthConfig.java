/*
 * Plain data holder for the fields of an authentication request, with version defaulting to "2".
 */
package app.helper;

public class AuthConfig {
    public String appId;
    public String appKey;
    public String deviceId;
    public String imsi;
    public String ip;
    public String operator;
    public String packageName;
    public String sign;
    public String version = "2";
}
