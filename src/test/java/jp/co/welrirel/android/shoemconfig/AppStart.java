package jp.co.welrirel.android.shoemconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): the host's part of a launch. Robolectric creates the
 * Application from the manifest; this gives the device's stand-ins (HostDevice), sets the managed
 * configuration from a JSON file
 * (-Dapp.config), launches a launcher activity (-Dapp.activity, MainActivity by default; -Dapp.setup=true
 * adds the setup extra), runs the main looper and prints the screen, its open dialogs and the intents
 * the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        HostDevice.installAll(app);
        String config = System.getProperty("app.config", "sample/managed-config.json");
        Bundle restrictions = toBundle(new JSONObject(new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8)));
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        String activityName = System.getProperty("app.activity", MainActivity.class.getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, activityName);
        if (Boolean.getBoolean("app.setup")) {
            launch.putExtra(app.getString(R.string.EXTRA_LAUNCHED_AS_SETUP_ACTION), true);
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(activityName), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("app.seconds", 5)));

        System.out.println("== screen: " + activityName + " title=" + activity.getTitle());
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        ShadowApplication host = shadowOf(app);
        System.out.println("== intents");
        for (Intent i; (i = host.getNextStartedActivity()) != null; ) System.out.println("activity  " + describe(i));
        for (Intent i; (i = host.getNextStartedService()) != null; ) System.out.println("service   " + describe(i));
        for (Intent i : host.getBroadcastIntents()) System.out.println("broadcast " + describe(i));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\""
                    + (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).isChecked() ? " [checked]" : "")
                    + (view.isClickable() ? (view.isEnabled() ? " [enabled]" : " [disabled]") : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String describe(Intent intent) {
        return intent.getAction() + " " + (intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getPackage())
                + (intent.getExtras() != null ? " " + intent.getExtras() : "");
    }

    /** Objects become bundles, arrays of objects become bundle arrays. */
    static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) bundle.putBundle(key, toBundle((JSONObject) value));
            else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                Parcelable[] bundles = new Parcelable[array.length()];
                for (int i = 0; i < array.length(); i++) bundles[i] = toBundle(array.getJSONObject(i));
                bundle.putParcelableArray(key, bundles);
            } else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else bundle.putString(key, String.valueOf(value));
        }
        return bundle;
    }
}
