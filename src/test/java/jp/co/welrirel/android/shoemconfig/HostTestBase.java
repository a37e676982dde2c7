package jp.co.welrirel.android.shoemconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/**
 * The device state a host gives the app: provisioned, with a managed configuration.
 */
public abstract class HostTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    protected HostTestBase() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
    }

    protected void setRestrictions(Bundle restrictions) {
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
    }

    protected static Bundle restrictions(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) bundle.putBoolean((String) keysAndValues[i], (Boolean) value);
            else if (value instanceof Bundle) bundle.putBundle((String) keysAndValues[i], (Bundle) value);
            else bundle.putString((String) keysAndValues[i], (String) value);
        }
        return bundle;
    }
}
