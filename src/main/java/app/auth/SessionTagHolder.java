package app.auth;

import app.helper.NetworkSwitcher;
import app.helper.OperatorInfo;

public class SessionTagHolder implements NetworkSwitcher.SwitchListener {
    public final AuthSession session;
    public String tag;

    public SessionTagHolder(AuthSession task) {
        session = task;
        // The operator is read once here; this class never refreshes it.
        tag = OperatorInfo.getInstance().getOperator(AuthSession.getContext(task));
    }
}
