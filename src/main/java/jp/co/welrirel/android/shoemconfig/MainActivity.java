package jp.co.welrirel.android.shoemconfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;
import jp.co.welrirel.android.shoemconfig.util.DownloadFileUtil;

/**
 * Setup screen. When launched with the setup extra, it asks for one missing permission at a time
 * and then starts UserApprovalActivity. When approval returns, it reports RESULT_OK and removes
 * its launcher icon.
 */
public class MainActivity extends AppCompatActivity {

    private String locationAppActivate;
    private String appUsageActivate;
    private String fileAccessActivate;
    private String sXGPAppActivate;
    private String phoneBookProviderActivate;
    private TextView mTextGuide;
    private Button mButtonFinish;
    private int approveDisplayKind;
    private boolean isRequiredForSetup;
    private int testApproveDisplayKind;
    private String phoneLogActivate;
    private String phoneLogUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBGLog.d(this, "MainActivity#onCreate() ");

        setContentView(R.layout.white_screen);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        final View globalRoot = findViewById(R.id.global_root_dom);
        final View appBarLayout = findViewById(R.id.app_bar_layout);

        // Each side of the root takes the largest of the status bar, navigation bar and cutout
        // insets. Example: status top 24 and cutout top 32 give 32. The top goes to the app bar
        // instead of the root, and the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(globalRoot, (view, windowInsets) -> {
            Insets statusBar = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets naviBar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Insets cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());

            int leftInset = Math.max(statusBar.left, Math.max(naviBar.left, cutout.left));
            int topInset = Math.max(statusBar.top, Math.max(naviBar.top, cutout.top));
            int rightInset = Math.max(statusBar.right, Math.max(naviBar.right, cutout.right));
            int bottomInset = Math.max(statusBar.bottom, Math.max(naviBar.bottom, cutout.bottom));

            view.setPadding(leftInset, 0, rightInset, bottomInset);
            appBarLayout.setPadding(0, topInset, 0, 0);

            return windowInsets;
        });
        ViewCompat.requestApplyInsets(globalRoot);

        //MDMプロファイルからのデータを取得して保持
        Bundle restrictions =
                ((RestrictionsManager) this.getSystemService(Context.RESTRICTIONS_SERVICE))
                        .getApplicationRestrictions();
        // A missing key gives "", which matches no enabling value, so the related checks stay off.
        locationAppActivate = restrictions.getString("LocationActivate", "");
        sXGPAppActivate = restrictions.getString("sXGPKittingActivate", "");
        phoneBookProviderActivate = restrictions.getString("phoneBookProviderActivate", "");
        phoneLogActivate = restrictions.getString("PhoneLogActivate", "");
        phoneLogUrl = restrictions.getString("PhoneLogUrl", "");
        appUsageActivate = restrictions.getString("AppUsageActivate", "");
        fileAccessActivate = restrictions.getString("FileAccessActivate", "");

        approveDisplayKind = UtilFunctions.getApproveDisplayKind(this);
        Intent intent = getIntent();
        // ユーザからの確認ダイアログを表示するか確認
        isRequiredForSetup = intent.getBooleanExtra(getResources().getString(R.string.EXTRA_LAUNCHED_AS_SETUP_ACTION), false);
        testApproveDisplayKind = intent.getIntExtra("approval_display_kind", ConstantHolder.DONT_DISPLAY_APPROVAL);

        // The activated flag is cleared before any dialog is shown.
        if(isRequiredForSetup) {
            DBGLog.i(this, "MainActivity#onCreate() setOriginalAppActivated false");
            new RestrictionSetting(this).setOriginalAppActivated(false);
        }

        mButtonFinish = findViewById(R.id.button_finish);
        mButtonFinish.setEnabled(false);
        mButtonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without the setup extra, no permission is checked and no approval screen is started.
        if (isRequiredForSetup)
            checkPermission(true);
    }

    /**
     * Asks for at most one missing permission per call, always in this order: overlay, exact
     * alarm, usage access, all-files access. Each settings screen returns through
     * onActivityResult, which calls back here, so the chain resumes at the first step still
     * missing. If needCheckAlarm is false, the exact-alarm step is skipped.
     */
    private void checkPermission(boolean needCheckAlarm){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            {
                // The answer is not awaited; the chain goes on whatever the user picks. This
                // result arrives in onRequestPermissionsResult, not onActivityResult, so code 0
                // does not clash with the overlay code.
                ActivityCompat.requestPermissions(this, PermissionUtility.POST_NOTIFICATIONS, 0);
            }
        }

        CharSequence appName = getApplicationInfo().loadLabel(getApplicationContext().getPackageManager());
        String title = getString(R.string.permission_enable_notice_title);
        // Only on Q and above, the same rule as checkOverlayPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
            final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            String desc = appName + "の「他のアプリの上に重ねて表示」を許可してください";
            PermissionUtility.createDialog(this, title, desc,
                    intent, PermissionUtility.REQUEST_CODE_OVERLAY_ACTIVITY).show();
            return;
        }

        // Exact alarms are needed when a received file value exists or usage access is enabled.
        if (needCheckAlarm
                && (DownloadFileUtil.getReceivedFileValue(this) != null || "1825CFD0-DCDD-41BA-9CDE-6D4D8B8B259C".equals(appUsageActivate))
                && !PermissionUtility.checkAlarmPermission(this)) {
            final Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
            String desc = getString(R.string.alarm_permission_enable_notice_desc);
            PermissionUtility.createDialog(this, title, desc,
                    intent, PermissionUtility.REQUEST_CODE_ALARM_ACTIVITY).show();
            return;
        }

        // Only this exact string enables usage access. Any other value, including "", skips this
        // step.
        if ("1825CFD0-DCDD-41BA-9CDE-6D4D8B8B259C".equals(appUsageActivate) && !PermissionUtility.checkUsageStatsPermission(this)) {
            final Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            String desc = getString(R.string.usage_permission_enable_notice_desc);
            PermissionUtility.createDialog(this, title, desc,
                    intent, PermissionUtility.REQUEST_CODE_USAGE_ACTIVITY).show();
            return;
        }

        // Only this exact string enables all-files access.
        if ("DD41BB11-CA03-4EB1-8459-CD57D011CA0A".equals(fileAccessActivate) && !PermissionUtility.checkFileAccessPermission(this)) {
            final Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            String desc = getString(R.string.fileaccess_permission_enable_notice_desc);
            PermissionUtility.createDialog(this, title, desc,
                    intent, PermissionUtility.REQUEST_CODE_FILEACCESS_ACTIVITY).show();
            return;
        }

        if(isRequiredForSetup) {
            callUserApprovalActivity();
        }
    }
    private void callUserApprovalActivity() {
        DBGLog.i(this, "callUserApprovalActivity()");
        Intent intent = new Intent()
                .setClassName(this, "jp.co.welrirel.android.shoemconfig.UserApprovalActivity");
        intent.putExtra("approval_display_kind", approveDisplayKind);
        // These keys match those read from the restrictions bundle. AppUsageActivate and
        // FileAccessActivate are not passed on.
        intent.putExtra("isRequiredForSetup", true)
                .putExtra("LocationActivate", locationAppActivate)
                .putExtra("phoneBookProviderActivate", phoneBookProviderActivate)
                .putExtra("sXGPKittingActivate", sXGPAppActivate)
                .putExtra("PhoneLogActivate", phoneLogActivate)
                .putExtra("PhoneLogUrl", phoneLogUrl);
        // Whatever result comes back, onActivityResult finishes setup.
        startActivityForResult(intent, PermissionUtility.REQUEST_CODE_APPROVAL_ACTIVITY);
    }
    private void finishSetup(){
        DBGLog.i(this,"MainActivity()# finish setup");
        setResult(Activity.RESULT_OK, new Intent());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DBGLog.i(this, "RestrictionChangeReceiver#onReceive(): SDK under 25. ");
        }
        UtilFunctions.removeIcon(MainActivity.this, "jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.MainActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DBGLog.i(this,"MainActivity()# requestCode ="+requestCode);

        // resultCode is ignored because each step re-reads the real permission state.
        switch(requestCode){
            case PermissionUtility.REQUEST_CODE_APPROVAL_ACTIVITY:
                finishSetup();
                finish();
                break;
            case PermissionUtility.REQUEST_CODE_OVERLAY_ACTIVITY:
                checkPermission(true);
                break;
            case PermissionUtility.REQUEST_CODE_ALARM_ACTIVITY:
                // 迂回策： Android 12 のみアラームチェックを外す
                checkPermission(Build.VERSION.SDK_INT != Build.VERSION_CODES.S);
                break;
            case PermissionUtility.REQUEST_CODE_USAGE_ACTIVITY:
                // 迂回策： Android 12 のみアラームチェックを外す
                checkPermission(Build.VERSION.SDK_INT != Build.VERSION_CODES.S);
                break;

            case PermissionUtility.REQUEST_CODE_FILEACCESS_ACTIVITY:
                checkPermission(Build.VERSION.SDK_INT != Build.VERSION_CODES.S);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBGLog.d(this, "MainActivity#onDestroy()");
    }
    @Override
    protected void onStart() {
        super.onStart();
        DBGLog.d(this, "MainActivity#onStart()");
    }
    @Override
    protected void onResume() {
        super.onResume();
        DBGLog.d(this, "MainActivity#onResume()");

        // Runs on every resume, including each return from a settings screen.
        UtilFunctions.setPolling(this, "jp.co.welrirel.android.shoemconfig",
                "jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver",
                "jp.co.welrirel.android.shoemconfig.intent.action.ACTION_SET_RESTRICTION", new Intent(),
                10, this.getClass().toString());
    }
    @Override
    protected void onPause() {
        super.onPause();
        DBGLog.d(this, "MainActivity#onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DBGLog.d(this, "MainActivity#onStop()");
    }

    public void onClickPrivacyPolicy(View v) {
        Intent intent = new Intent(this.getApplicationContext(), PrivacyPolicyActivity.class);
        // NEW_TASK is needed because the start goes through the application context, not this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getApplicationContext().startActivity(intent);
    }
}
