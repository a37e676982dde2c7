package jp.co.welrirel.android.shoemconfig;

import android.net.Uri;

/**
 * Holds the values the OEM configuration app reads from this app, such as {aquosconfig_id}.
 */
public class OemConfigProvider extends SettingsProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://jp.co.welrirel.android.shoemconfig.oemconfigprovider");

    @Override
    protected String getPreferencesName() {
        return "OemConfigProvider";
    }
}
