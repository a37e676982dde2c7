/*
 * Stand-in for androidx.enterprise:enterprise-feedback's KeyedAppStatesReporter (not served here).
 * The real reporter hands the states to the device-management app; this one sends them as the
 * broadcast ACTION_KEYED_APP_STATES (extra "states", one line per state) and writes a log line per
 * state under the tag KeyedAppStates, so a run can read what was reported.
 */
package androidx.enterprise.feedback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public abstract class KeyedAppStatesReporter {
    public static final String ACTION_KEYED_APP_STATES = "androidx.enterprise.feedback.action.KEYED_APP_STATES";

    public static KeyedAppStatesReporter create(Context context) {
        final Context appContext = context.getApplicationContext();
        return new KeyedAppStatesReporter() {
            @Override
            public void setStatesImmediate(Collection<KeyedAppState> states, KeyedAppStatesCallback callback) {
                ArrayList<String> lines = new ArrayList<>();
                for (KeyedAppState state : states) {
                    Log.i("KeyedAppStates", state.toString());
                    lines.add(state.toString());
                }
                appContext.sendBroadcast(new Intent(ACTION_KEYED_APP_STATES).putStringArrayListExtra("states", lines));
                if (callback != null) {
                    callback.onResult(KeyedAppStatesCallback.STATUS_SUCCESS, null);
                }
            }
        };
    }

    public abstract void setStatesImmediate(Collection<KeyedAppState> states, KeyedAppStatesCallback callback);
}
