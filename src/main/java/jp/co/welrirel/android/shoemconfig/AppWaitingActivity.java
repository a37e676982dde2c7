/*
 * Shows a completion screen that can only be left through its OK button, because back navigation
 * is swallowed both by a dispatcher callback on API 33 and later and by the empty onBackPressed
 * override. onCreate caches the activation flags from the launching Intent. The OK handler reads
 * those flags to stop AppWaitingService, start or set up each requested companion app, record the
 * activation in RestrictionSetting, register two polling broadcasts and close the screen. onResume
 * and onPause keep RestrictionSetting's top flag in step with whether this activity is in the
 * foreground.
 */
package jp.co.welrirel.android.shoemconfig;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

public class AppWaitingActivity extends AppCompatActivity {

    private TextView title;
    private TextView title2;
    private Button OKButton;

    private boolean locationNeed;
    private boolean SXGPNeed;

    private boolean phonebookProviderNeed;
    private boolean phoneLogNeed;
    private String phoneLogUrl = "";

    private RestrictionSetting restrictionSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 戻る操作を無効化する
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // From API 33 back gestures are routed through this dispatcher, so registering an
            // empty callback consumes them; older versions fall through to the empty onBackPressed
            // below.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                        }
            });
        }

        Intent intent = getIntent();

        restrictionSetting = new RestrictionSetting(this);

        DBGLog.i(this, "AppWaitingActivity#onCreate() ");

        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activate_app);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        View rootLayout = findViewById(R.id.global_root_dom);
        View appBarLayout  =findViewById(R.id.app_bar_layout);

        // Each edge uses the largest of the navigation bar, status bar and cutout insets for that
        // edge, e.g. status top 24 and cutout top 32 give top 32. The top value pads the app bar
        // instead of the root, so the root keeps 0 at its top while the toolbar sits below the
        // status bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, windowInsets) -> {
            // インセットの取得
            // レイアウト端が見切れないように内側にpaddingを設定する
            Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets cutouts = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
            int left = Math.max(navigationBars.left, statusBars.left);
            left = Math.max(left, cutouts.left);
            int top = Math.max(navigationBars.top, statusBars.top);
            top = Math.max(top, cutouts.top);
            int right = Math.max(navigationBars.right, statusBars.right);
            right = Math.max(right, cutouts.right);
            int bottom = Math.max(navigationBars.bottom, statusBars.bottom);
            bottom = Math.max(bottom, cutouts.bottom);
            v.setPadding(left, 0, right, bottom);
            appBarLayout.setPadding(0, top, 0, 0);

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
        // Forces an inset pass so the listener runs even if insets were dispatched before it was
        // attached.
        ViewCompat.requestApplyInsets(rootLayout);

        title = findViewById(R.id.text_guide);
        title2 = findViewById(R.id.text_guide2);

        title.setSoundEffectsEnabled(false);
        title.setText("管理アプリのインストールが\n完了しました");
        title2.setVisibility(View.GONE);

        // Missing extras default to false, so a launch without them only stops the service,
        // records activation, registers polling and finishes.
        locationNeed = intent.getBooleanExtra("LocationNeed", false);
        SXGPNeed = intent.getBooleanExtra("SXGPNeed", false);

        // 電話帳プロバイダ関連
        phonebookProviderNeed = intent.getBooleanExtra("PhoneBookNeed", false);

        // 通話ログ関連
        phoneLogNeed = intent.getBooleanExtra("PhoneLogNeed", false);
        // Replaces the "" initializer; getStringExtra yields null when the extra is absent, and
        // that value is only used when PhoneLogNeed is true.
        phoneLogUrl = intent.getStringExtra("PhoneLogUrl");

        OKButton = findViewById(R.id.button_ok);
        OKButton.setEnabled(true);
        OKButton.setOnClickListener(v -> {
            Intent serviceIntent = new Intent();

            // AppWaitingService停止
            serviceIntent.setClassName("jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.service.AppWaitingService");
            stopService(serviceIntent);

            if (locationNeed) {
                DBGLog.i(this, "Activate LocationAware. ");
                startApp("jp.co.welrirel.android.emm.locationaware", "jp.co.welrirel.android.emm.locationaware.MainActivity", null);
            }

            if (SXGPNeed) {
                DBGLog.i(this, "Activate sXGP App. ");
                // Reads the current managed restrictions and passes the whole bundle to
                // setupNWSetting before showing the NwSettingActivity icon in this package.
                RestrictionsManager restrictionsManager = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
                Bundle restrictions = restrictionsManager.getApplicationRestrictions();
                UtilFunctions.setupNWSetting(getApplicationContext(), restrictions);
                UtilFunctions.displayIcon(this, getPackageName(), "jp.co.welrirel.android.shoemconfig.extra.nwsetting.NwSettingActivity");
            }

            if (phonebookProviderNeed) {
                DBGLog.i(this, "Activate Phonebook Provider App. ");
                startApp("jp.co.welrirel.android.emm.phonebookprovider", "jp.co.welrirel.android.emm.phonebookprovider.EMMSpringboardActivity", null);
            }

            if (phoneLogNeed) {
                UtilFunctions.activatePhoneLog(getApplicationContext(), phoneLogUrl);
            }

            // BootReceiver checks getOriginalAppActivated on boot, so once this is true later
            // boots register polling instead of starting AppWaitingService again.
            restrictionSetting.setOriginalAppActivated(true);
            // Registers polling for the restriction-change action here and, on the next line, for
            // the SIM info report action, each tagged with this class name.
            UtilFunctions.setPolling(this, "jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver", "jp.co.welrirel.android.shoemconfig.intent.action.APPLICATION_RESTRICTIONS_CHANGED", new Intent(), 1000, this.getClass().toString());
            UtilFunctions.setPolling(this, "jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver", "jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_SIMINFO_REPORT", new Intent(), 1000, this.getClass().toString());

            finish(); // 画面を閉じる
        });
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the target may live in another task, and CLEAR_TOP
     * removes activities above an existing instance of the target; the action is set only when one
     * is given.
     */
    private void startApp(String packageName, String className, String action) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClassName(packageName, className);
        if (action != null) intent.setAction(action);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paired with onPause so the flag is true only while this screen is resumed.
        restrictionSetting.setIamTop(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        restrictionSetting.setIamTop(false);
    }

    /**
     * Empty so back presses that arrive through the legacy path do nothing, matching the empty
     * dispatcher callback.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Left empty, so leaving through Home triggers no handling here.
     */
    @Override
    protected void onUserLeaveHint() {

    }

}
