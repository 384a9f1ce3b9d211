/*
 * Network-switch listener tied to one session. The operator is looked up once, from the session's
 * context, when the holder is built; the field is not final, so it can be replaced later.
 */
package app.auth;

import app.helper.NetworkSwitcher;
import app.helper.OperatorInfo;

public class SessionTagHolder implements NetworkSwitcher.SwitchListener {
    public final AuthSession session;
    public String operator;
    public final Info info = new Info();

    public static class Info {
        // wall time in ms as text, set by NetworkSwitcher.onSwitchStart
        public String switchStartTime;
    }

    public SessionTagHolder(AuthSession session) {
        this.session = session;
        operator = OperatorInfo.getInstance().getOperator(AuthSession.getContext(session));
    }
}
