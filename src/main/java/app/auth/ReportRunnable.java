package app.auth;

import app.helper.ReportExecutor;

public class ReportRunnable implements Runnable {
    public final AuthSession session;
    public final int requestCode;
    public final String token;
    public final String operator;
    public final int networkType;
    public final String phoneNumber;
    public final String imsi;
    public final String iccid;
    public final long startTime;
    public final long endTime;
    public final String requestUrl;
    public final String requestBody;
    public final boolean success;
    public final boolean retry;

    /**
     * Keeps one request outcome, passed to the listener and the report executor when run.
     */
    public ReportRunnable(AuthSession paramProcessShanYanTask, int paramInt1, String paramString1, String paramString2, int paramInt2, String paramString3, String paramString4, String paramString5, long paramLong1, long paramLong2, String paramString6, String paramString7, boolean paramBoolean1, boolean paramBoolean2) {
        this.session = paramProcessShanYanTask;
        this.requestCode = paramInt1;
        this.token = paramString1;
        this.operator = paramString2;
        this.networkType = paramInt2;
        this.phoneNumber = paramString3;
        this.imsi = paramString4;
        this.iccid = paramString5;
        this.startTime = paramLong1;
        this.endTime = paramLong2;
        this.requestUrl = paramString6;
        this.requestBody = paramString7;
        this.success = paramBoolean1;
        this.retry = paramBoolean2;
    }

    @Override
    public void run() {

        // Reporting is tied to the listener: once it is cleared, a run neither calls back nor
        // reports.
        if (this.session.openLoginCallback != null) {
            this.session.openLoginCallback.onResult(this.requestCode, this.token);
            // Cleared before reporting, so the listener stays cleared even if report throws.
            this.session.openLoginCallback = null;
            // Argument order differs from the constructor: token goes after imsi and before iccid.
            ReportExecutor.getInstance().report(this.requestCode, this.operator, this.networkType, this.phoneNumber, this.imsi, this.token, this.iccid, this.startTime, this.endTime, this.requestUrl, this.requestBody, this.success, this.retry);
        }
    }
}
