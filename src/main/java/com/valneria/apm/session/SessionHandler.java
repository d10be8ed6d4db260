package com.valneria.apm.session;

import android.content.Context;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.portal.SessionManager;
import com.valneria.apm.utils.ApmLog;

/** Marks the APM session initialized once the SDK has started. */
public class SessionHandler {
    public void init(Context context, APMCCStrategy strategy) {
        SessionManager session = SessionManager.getInstance();
        session.markInitialized();
        ApmLog.info("session " + session.getSessionId() + " initialized");
    }
}
