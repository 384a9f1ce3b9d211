/*
 * Runnable holding one result together with its reporting fields. When run, it hands code and
 * description to the session's open-login callback, clears that callback, and then forwards every
 * field to ReportExecutor. If the callback is already null, the result is neither delivered nor
 * reported, so at most one result is reported for each assigned callback.
 */
package app.auth;

import app.helper.ReportExecutor;

public class ReportRunnable implements Runnable {
    public final AuthSession session;
    public final int code;
    public final String resDesc;
    public final String operator;
    public final int type;
    public final String subType;
    public final String status;
    public final String beginTime;
    public final long costTime;
    public final long stepTime;
    public final String innerCode;
    public final String innerDesc;
    public final boolean uploadNow;
    public final boolean repeat;

    /**
     * Every field is final and set here, so the runnable can be queued and run later with the
     * values it was built with.
     */
    public ReportRunnable(AuthSession session, int code, String resDesc, String operator, int type, String subType, String status, String beginTime, long costTime, long stepTime, String innerCode, String innerDesc, boolean uploadNow, boolean repeat) {
        this.session = session;
        this.code = code;
        this.resDesc = resDesc;
        this.operator = operator;
        this.type = type;
        this.subType = subType;
        this.status = status;
        this.beginTime = beginTime;
        this.costTime = costTime;
        this.stepTime = stepTime;
        this.innerCode = innerCode;
        this.innerDesc = innerDesc;
        this.uploadNow = uploadNow;
        this.repeat = repeat;
    }

    @Override
    public void run() {

        if (this.session.openLoginCallback != null) {
            this.session.openLoginCallback.onResult(this.code, this.resDesc);
            // Cleared before the report call, so a callback that is set again is not also fired by
            // this runnable.
            this.session.openLoginCallback = null;
            // Argument order differs from the constructor: resDesc goes after status and before
            // beginTime.
            ReportExecutor.getInstance().report(this.code, this.operator, this.type, this.subType, this.status, this.resDesc, this.beginTime, this.costTime, this.stepTime, this.innerCode, this.innerDesc, this.uploadNow, this.repeat);
        }
    }
}
