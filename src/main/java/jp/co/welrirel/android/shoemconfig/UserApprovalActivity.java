/*
 * Shows a full-screen consent screen for personal-information collection and records the user's
 * answer. onCreate builds the guidance text from the requested display kind, then wires an agree
 * button and a disagree button. Both buttons store skip flags through RestrictionSetting and
 * broadcast a feedback report to RestrictionResultReceiver. A hidden tap counter on the guidance
 * text lets the screen be dismissed without consenting. Static fields carry the tap count, the
 * setup flag and the latest instance, so the static tap methods can reach the activity from a
 * dialog. Back navigation and touches outside the controls are swallowed.
 */
package jp.co.welrirel.android.shoemconfig;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.enterprise.feedback.KeyedAppState;

import java.util.Collection;
import java.util.Date;

import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

/** * * * 個人情報同意取得 * */
@SuppressWarnings({"unused", "deprecation"})
public class UserApprovalActivity extends AppCompatActivity {

    // Copied from the launch intent's extras in onCreate; each is null when its extra is absent.
    private String locationAppActivate;
    private String sXGPAppActivate;
    private String phoneBookProviderActivate;
    private String phoneLogActivate;
    private String phoneLogUrl;
    // Consecutive quick-tap count, shared by all instances and kept within 0..10 by the static
    // setters.
    private static int number;

    private Button mButtonPositive;
    private Button mButtonNegative;


    private String feedbackText;
    private RestrictionSetting restrictionSetting;
    // True when the launch came from the setup flow; this decides between returning RESULT_OK and
    // stopping UserApprovalService.
    private static boolean isSetup;
    // The most recently created instance, so the static dialog callback in addTapNumber can set
    // the result and finish it during setup.
    private static UserApprovalActivity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;


        DBGLog.i(this, "UserApprovalActivity#onCreate() ");


        // On API 33 and later, an empty back callback at default priority consumes the back
        // gesture; onBackPressed is empty as well, so back does nothing on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 戻る操作を無効にする
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback( OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback() {
                @Override public void onBackInvoked() {
                }
            });
        }


        // Window features must be requested before setContentView, so this step has to stay ahead
        // of the layout inflation below.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);



        final Intent intent = getIntent();
        String action = intent.getAction();

        final Resources resources = getResources();

        // Static, so a later launch overwrites the value seen by every instance and by
        // addTapNumber.
        isSetup = intent.getBooleanExtra("isRequiredForSetup", false);

        // An instance launched with this action by addTapNumber closes itself; finish() only
        // schedules closing, so the rest of onCreate still runs.
        if ((action != null) && action.equals("KillApplovalActivity") ) {
            DBGLog.i(this, "UserApprovalActivity#finish ");
            super.finish();
        }
        locationAppActivate = intent.getStringExtra("LocationActivate");
        sXGPAppActivate = intent.getStringExtra("sXGPKittingActivate");
        phoneBookProviderActivate = intent.getStringExtra("phoneBookProviderActivate");
        phoneLogActivate = intent.getStringExtra("PhoneLogActivate");
        phoneLogUrl = intent.getStringExtra("PhoneLogUrl");


        setContentView(R.layout.white_screen2);


        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);


        // システムバー・カットアウトの分だけ余白を取る
        final View globalRoot = findViewById(R.id.global_root_dom);
        final View appBarLayout = findViewById(R.id.app_bar_layout);
        // Each side takes the largest of the status bar, navigation bar and cutout insets. For
        // example, a status bar top of 63 px and a cutout top of 80 px give the app bar 80 px of
        // top padding. The root's top padding is zero, so the top inset is not applied twice.
        ViewCompat.setOnApplyWindowInsetsListener(globalRoot, (view,insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                int insetsLeft = Math.max(statusBars.left, Math.max(navigationBars.left, cutout.left));
                int insetsTop = Math.max(statusBars.top, Math.max(navigationBars.top, cutout.top));
                int insetsRight = Math.max(statusBars.right, Math.max(navigationBars.right, cutout.right));
                int insetsBottom = Math.max(statusBars.bottom, Math.max(navigationBars.bottom, cutout.bottom));

                view.setPadding(insetsLeft, 0, insetsRight, insetsBottom);

                appBarLayout.setPadding(0, insetsTop, 0, 0);


                // Returning the insets unconsumed lets child views still receive them.
                return insets;
            }
        );
        // Forces an inset pass right away, so the padding is applied even if the window already
        // dispatched insets before the listener was set.
        ViewCompat.requestApplyInsets(globalRoot);



        // タップ数のカウント機能
        final TextView textGuidance = findViewById(R.id.text_guide);
        // Click sounds are off so that taps on the guidance text give no audible sign of the
        // hidden counter.
        textGuidance.setSoundEffectsEnabled(false);
        textGuidance.setOnClickListener((view)->{

            countTouch();

        });


        // When the extra is missing, the personal-approval kind is used, so the screen falls back
        // to the base text.
        int approveDisplayKind = intent.getIntExtra("approval_display_kind", ConstantHolder.DISPLAY_PERSONAL_APPROVAL);

        DBGLog.i(this, "approveDisplayKind: " + approveDisplayKind);

        // The text is assembled as top, info, the kind-specific parts, purpose, access and end.
        // The personal kind and any unknown kind add nothing in the middle. The phone-log kind
        // adds both the location and the phone-log parts.
        String strGuidanceText = getResources().getString(R.string.user_approval_guidance_top)
                + getResources().getString(R.string.user_approval_guidance_info);

        switch (approveDisplayKind) {
            case ConstantHolder.DISPLAY_PERSONAL_APPROVAL:
                break;
            case ConstantHolder.DISPLAY_LOCATION_APPROVAL:
                strGuidanceText += getResources().getString(R.string.user_approval_guidance_location);
                break;
            case ConstantHolder.DISPLAY_PHONELOG_APPROVAL:
                strGuidanceText += getResources().getString(R.string.user_approval_guidance_location) +
                        getResources().getString(R.string.user_approval_guidance_phonelog);
                break;
            default:
                break;
        }

        strGuidanceText += getResources().getString(R.string.user_approval_guidance_perpose) +
                getResources().getString(R.string.user_approval_guidance_access) +
                getResources().getString(R.string.user_approval_guidance_end);

        textGuidance.setText(strGuidanceText);

        // 制限の有効無効を設定する
        restrictionSetting = new RestrictionSetting(getApplicationContext());



        /**
         * 同意ボタン初期化処理
         */
        mButtonPositive = findViewById(R.id.button_positive);
        // Runs in this order: store skip flags and broadcast the result, clear the skip-this-time
        // flag, return or stop the service, start AppWaitingService if needed, then finish.
        mButtonPositive.setOnClickListener((view)->{

                // For the no-display kind, no skip flags are written and no feedback is broadcast;
                // feedbackText keeps whatever value it had before.
                if (approveDisplayKind != ConstantHolder.DONT_DISPLAY_APPROVAL) {
                    // Every displayed kind sets the personal skip flag. Location adds the location
                    // flag, and phone-log adds both the location and the phone-log flags, matching
                    // the text shown.
                    restrictionSetting.setPersonalInfoApprovalSkip(true);


                    // アプリ起動許可確認画面　同意ボタン押下
                    if (approveDisplayKind == ConstantHolder.DISPLAY_PERSONAL_APPROVAL) {
                        feedbackText = resources.getString(R.string.toast_text_personal_info_approved);
                    } else if (approveDisplayKind == ConstantHolder.DISPLAY_LOCATION_APPROVAL) {
                        restrictionSetting.setLocationInfoApprovalSkip(true);

                        feedbackText = resources.getString(R.string.toast_text_personal_info_approved2);
                    } else if (approveDisplayKind == ConstantHolder.DISPLAY_PHONELOG_APPROVAL) {
                        restrictionSetting.setLocationInfoApprovalSkip(true);
                        restrictionSetting.setPhonelogInfoApprovalSkip(true);

                        feedbackText = resources.getString(R.string.toast_text_personal_info_approved3);
                    }

                    // Explicit component and action so that only RestrictionResultReceiver gets
                    // the report; feedbackData "true" marks consent.
                    Intent broadcastIntent = new Intent()
                            .setClassName("jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver")
                            .setAction("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_FEEDBACK_REPORT")
                            .putExtra("feedbackKey", "DisplayApprovalScreen")
                            .putExtra("feedbackDescription", feedbackText)
                            .putExtra("feedbackInfo", 1)
                            .putExtra("feedbackData", "true");
                    sendBroadcast(broadcastIntent);

                }
                // Cleared on consent, so an earlier hidden-tap dismissal stops counting as
                // skipped.
                restrictionSetting.setSkipThisTime(false);

                DBGLog.d(this, "approveDisplayKind: isSetup" + isSetup);
                // セットアップ時か、通常時かで処理を分ける
                if (isSetup){
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                }
                else {
                    Intent stopIntent = new Intent();
                    stopIntent.setClassName("jp.co.welrirel.android.shoemconfig",
                            "jp.co.welrirel.android.shoemconfig.service.UserApprovalService");
                    stopService(stopIntent);

                }

                // The launch intent itself is retargeted and started as a foreground service, so
                // its extras (activation flags, phone-log URL, display kind) travel with it to
                // AppWaitingService.
                if (!restrictionSetting.getOriginalAppActivated()) {
                    intent.setClassName("jp.co.welrirel.android.shoemconfig",
                            "jp.co.welrirel.android.shoemconfig.service.AppWaitingService");
                    startForegroundService(intent);
                    DBGLog.i(getApplicationContext(), "AppWaitingService : run from UserApprovalActivity");
                }

                super.finish();
        });



        /**
         * 同意しないボタン初期化処理
         */
        mButtonNegative = findViewById(R.id.button_negative);
        mButtonNegative.setOnClickListener((view)->{

                // The disagree path looks at whether the named package is the profile owner. If it
                // is, the personal and location skip flags are written at once, before the dialog,
                // so they stay set even if Cancel is chosen.
                DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
                boolean isProfileOwnerByChecking = dpm.isProfileOwnerApp("com.google.android.apps.work.clouddpc");

                String strMessage = "同意しない場合は、所属する企業、団体の管理者にお問い合わせください。";
                if (isProfileOwnerByChecking) {
                    restrictionSetting.setPersonalInfoApprovalSkip(true);

                    restrictionSetting.setLocationInfoApprovalSkip(true);

                    strMessage = "同意しない場合は、所属する企業、団体の管理者にお問い合わせください。\n" +
                            "仕事用領域は削除されます。";
                }

                AlertDialog alertDialog = new AlertDialog.Builder(UserApprovalActivity.this)
                        .setTitle("注意")
                        .setMessage(strMessage)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                // Both branches pick the same string, so the feedback text is
                                // identical whether or not a profile owner is present.
                                if (isProfileOwnerByChecking) {
                                    // アプリ起動許可確認画面　プロファイルオーナ同意しない押下
                                    feedbackText = resources.getString(R.string.toast_text_personal_info_not_approved);
                                } else {
                                    // アプリ起動許可確認画面　同意しない押下
                                    feedbackText = resources.getString(R.string.toast_text_personal_info_not_approved);
                                }
                                // Same receiver and key as the agree path, but feedbackData is
                                // "false" to report refusal.
                                Intent broadcastIntent = new Intent()
                                        .setClassName("jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionResultReceiver")
                                        .setAction("jp.co.welrirel.android.shoemconfig.intent.action.REQUEST_FEEDBACK_REPORT")
                                        .putExtra("feedbackKey", "DisplayApprovalScreen")
                                        .putExtra("feedbackDescription", feedbackText)
                                        .putExtra("feedbackInfo", 1)
                                        .putExtra("feedbackData", "false");
                                sendBroadcast(broadcastIntent);

                                // During setup the activity stays open after either dialog button,
                                // so the user remains on the consent screen; otherwise it closes.
                                if (!isSetup) {
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton("キャンセル",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                if (!isSetup) {
                                    finish();
                                }
                            }
                        })
                        .show();
            });


        // Resets the shared counter on every creation so taps from an earlier instance do not
        // carry over.
        setTapNumber(0);

    } // onCreate


    protected void onDestroy(){
        super.onDestroy();

        DBGLog.d(this, "UserApprovalActivity#onDestroy()");

    }

    // Consumes every touch that reaches the activity itself and does nothing with it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ダミー実装
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            default:
                break;
        }
        return true;
    }


    // Taps count as one run while each comes less than 500 ms after the previous one stored in
    // RestrictionSetting. A gap of 500 ms or more restarts the count at 1. A stored time of 0
    // always increments. For example, with an old nonzero stored time, taps at 0, 200, 400, 600,
    // 800 and 1000 ms give counts 1 to 6, and the sixth opens the warning dialog.
    private void countTouch() {


        long tapTime = new Date().getTime();

        // A fresh RestrictionSetting is used here, not the field, so the stored tap time is read
        // and written directly through it.
        RestrictionSetting restrictionSetting= new RestrictionSetting(this);
        Long beforeTapTime = restrictionSetting.getScreenTapTime();

        DBGLog.i(this, "taptime:" + tapTime);
        DBGLog.i(this, "before_taptime:" + beforeTapTime);
        if ((tapTime - beforeTapTime >= 500) && (beforeTapTime != 0)) {
            UserApprovalActivity.setTapNumber(1);

            restrictionSetting.setScreenTapTime(tapTime);
        } else {
            restrictionSetting.setScreenTapTime(tapTime);
            //タップ回数をカウント
            UserApprovalActivity.addTapNumber(this,1);
        }

        DBGLog.i(this, "touched:" + getTapNumber());
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();


        // Marks this screen as being in the foreground; onPause clears the flag. This depends on
        // the field created in onCreate, which runs before any onResume.
        restrictionSetting.setIamTop(true);





    }



    protected void onPause() {
        super.onPause();
        restrictionSetting.setIamTop(false);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    // Fills a version label and a placeholder text view, if those ids exist in the current layout.
    private void setView()
    {
        TextView textVerNumber = findViewById(R.id.textViewVerNumber);
        textVerNumber.setText("10.01.40.00");

        final TextView textTestString = findViewById(R.id.textView2);
        textTestString.setText(R.string.ToBeDetermined);

    }






    // Builds one KeyedAppState from the key, severity, message and data given, and appends it to
    // the caller's collection.
    private void addStates(
            Collection result,
            String key,
            int state,
            String message,
            String data) {

        result.add(
                KeyedAppState.builder().setKey(key).setSeverity(state).setMessage(message).setData(data).build());
    }

    // タップ回数を外部参照するためのメソッド
    static public void setTapNumber(int num)
    {
        // Clamps to 0..10, so a negative argument stores 0 and 15 stores 10.
        number = num;
        if (number > 10) {
            number = 10;
        }
        if (number < 0) {
            number = 0;
        }

    }

    static public void addTapNumber(final Context context, int num)
    {
        // Same 0..10 clamp as setTapNumber. The clamp keeps the count above 5 once it reaches 6,
        // so every further quick tap shows another warning dialog.
        number += num;
        if (number > 10) {
            number = 10;
        }
        if (number < 0) {
            number = 0;
        }
        if (number > 5) {
            // The dialog is not cancelable, so OK is the only way out. It is built on the passed
            // context, which here is the activity.
            new AlertDialog.Builder(context)
                    .setTitle("注意")
                    .setCancelable(false)
                    .setMessage("個人情報取得の同意画面は表示されなくなります。端末を再起動すると、再度表示されます。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 個人情報同意を実行することなく個人情報同意画面を終了した事を記録する
                            RestrictionSetting restrictionSettingSkip = new RestrictionSetting(context);
                            // Records that the screen was left without consent; the agree button
                            // clears this flag again.
                            restrictionSettingSkip.setSkipThisTime(true);
                            if (isSetup) {
                                Intent intent = new Intent();
                                // Uses the static instance because this static callback has no
                                // activity of its own; it closes the setup-flow screen with
                                // RESULT_OK.
                                thisActivity.setResult(RESULT_OK, intent);
                                thisActivity.finish();
                            }
                            else {
                                Intent intent = new Intent();
                                intent.setClassName("jp.co.welrirel.android.shoemconfig",
                                        "jp.co.welrirel.android.shoemconfig.service.UserApprovalService");
                                context.stopService(intent);

                                // A new-task, clear-top launch carrying the kill action reaches
                                // onCreate, which finishes on seeing it, so the screen closes
                                // after the service stop.
                                Intent intentMain = new Intent(context, UserApprovalActivity.class);
                                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentMain.setAction("KillApplovalActivity");
                                context.startActivity(intentMain);

                            }


                        }
                    })
                    .show();
        }

    }

    static public int getTapNumber()
    {
        return number;
    }

    // Left empty so the back key cannot dismiss the screen on older versions.
    @Override
    public void onBackPressed() {

    }

    // Empty on purpose; leaving through Home triggers no action here.
    @Override
    protected void onUserLeaveHint() {
        return;
    }

}
