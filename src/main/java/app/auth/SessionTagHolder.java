package app.auth;

import app.helper.NetworkSwitcher;
import app.helper.OperatorInfo;

public class SessionTagHolder implements NetworkSwitcher.SwitchListener {
    public final AuthSession session;
    public String tag;
    public final Info info = new Info();

    public static class Info {
        // wall time in ms as text, set by NetworkSwitcher.onSwitchStart
        public String switchStartTime;
    }

    public SessionTagHolder(AuthSession task) {
        session = task;
        // The operator is read once here; this class never refreshes it.
        tag = OperatorInfo.getInstance().getOperator(AuthSession.getContext(task));
    }
}
