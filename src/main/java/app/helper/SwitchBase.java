package app.helper;

/**
 * Callbacks of a network switch: started, failed, succeeded.
 */
public abstract class SwitchBase {

    public abstract void onSwitchStart();

    public abstract void onSwitchFail(int code, String result);

    public abstract void onSwitchSuccess(int code, String result);
}
