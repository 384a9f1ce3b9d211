package app.helper;

/**
 * One row of login_behavior: a reported login step.
 */
public class BehaviorRecord {
    public String did;
    public String telcom;
    public String sdkMode;
    public String osVersion;
    public String romVersion;
    public String sdkVersion;
    public String uuid;
    public String ip;
    public String network;
    public String dbm;
    public String wifiDbm;
    public String processName;
    public String method;
    public String beginTime;
    public long costTime;
    public long stepTime;
    public String status;
    public String resCode;
    public String resDesc;
    public String innerCode;
    public String innerDesc;
    public int count;
    // rows with the same sid are merged when a step is saved as a repeat
    public String sid;
}
