/*
 * Reacts to boot broadcasts on API 26 and later by reading the managed app restrictions and
 * choosing a startup path. For either boot-completed action it first prepares direct boot. Only
 * inside the package it checks for does it continue: depending on the approval display kind and
 * RestrictionSetting state it starts AppWaitingService, registers restriction-change polling, or
 * starts UserApprovalService. Once activation is recorded it may also run the network setup.
 * Restriction values and the approval kind are stored in fields during onReceive, and
 * putIntentExtra copies those fields into the service Intent, so it must run after they are
 * filled.
 */
package jp.co.welrirel.android.shoemconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive before shouldDisplayUserApproval and putIntentExtra read it.
     */
    private int approveDisplayKind;

    /**
     * Each of these holds "" when its restriction key is absent, because getString is called with
     * a "" default.
     */
    private String locationAppActivate;
    private String sXGPAppActivate;
    private String phoneBookProviderActivate;
    private String phoneLogActivate;
    private String phoneLogUrl;

    @Override
    public void onReceive(Context context, Intent intent) {

        // startForegroundService, used below, exists only from API 26 (O), which this guard
        // guarantees.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DBGLog.i(context, "BootReceiver#onReceive(): SDK under 25. finish.");
            return;
        }

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        DBGLog.i(context, "BootReceiver#onReceive() received action : " + action);

        RestrictionsManager restrictionsManager =
                (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);

        Bundle applicationRestrictions = restrictionsManager.getApplicationRestrictions();

        // The field name differs from the key name: "sXGPKittingActivate" is stored in
        // sXGPAppActivate and passed on under the same key.
        locationAppActivate = applicationRestrictions.getString("LocationActivate", "");
        sXGPAppActivate = applicationRestrictions.getString("sXGPKittingActivate", "");
        phoneBookProviderActivate = applicationRestrictions.getString("phoneBookProviderActivate", "");

        phoneLogActivate = applicationRestrictions.getString("PhoneLogActivate", "");
        phoneLogUrl = applicationRestrictions.getString("PhoneLogUrl", "");

        //===============================
        // ダイレクトブート準備処理
        //===============================
        if (isBootCompleted(action)) {
            // Runs before the package-name check, so direct boot preparation happens in whichever
            // package this receiver runs in, while everything below is limited to the one package.
            UtilFunctions.prepareDirectBoot(context);
        }

        //===============================
        // パッケージチェック
        //===============================
        if (!context.getPackageName().equals("jp.co.welrirel.android.shoemconfig")) {
            return;
        }

        if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {

        }

        // isBootCompleted does not match ACTION_LOCKED_BOOT_COMPLETED, so a locked boot does
        // nothing past this point.
        if (isBootCompleted(action)) {
            RestrictionSetting restrictionSetting = new RestrictionSetting(context);

            //===============================
            // UserApproval表示設定取得
            //===============================
            approveDisplayKind = UtilFunctions.getApproveDisplayKind(context);

            //===============================
            // 管理アプリインストール時の画面を表示
            //===============================
            if (approveDisplayKind == ConstantHolder.DONT_DISPLAY_APPROVAL) {
                DBGLog.i(context, "app activated check.");
                // Cleared on this path, so a later switch to a displaying approval kind does not
                // find a stale skip flag.
                restrictionSetting.setSkipThisTime(false);

                // インスコトリガー
                if (restrictionSetting.getOriginalAppActivated() == false) {
                    DBGLog.i(context, "app installing.");

                    // AppWaitingService起動
                    Intent serviceIntent = new Intent();
                    putIntentExtra(serviceIntent);
                    serviceIntent.setClassName("jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.service.AppWaitingService");
                    context.startForegroundService(serviceIntent);
                }
                else {
                    DBGLog.i(context, "app activated.");

                    // 制限変更確認用のポーリング開始
                    UtilFunctions.setPolling(context, "jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver", "jp.co.welrirel.android.shoemconfig.intent.action.APPLICATION_RESTRICTIONS_CHANGED", new Intent(), 5000, this.getClass().toString());
                }
            }
            //===============================
            // 管理アプリ導入条件チェック画面を表示
            //===============================
            // approveDisplayKindに応じて、
            // UserApprovalActivityを表示する
            //===============================
            else {
                // Reached for every approval kind other than DONT_DISPLAY_APPROVAL, which is why
                // the kind check inside shouldDisplayUserApproval always passes here.
                boolean displayUserApproval = shouldDisplayUserApproval(context, restrictionSetting);
                if (displayUserApproval) {
                    DBGLog.i(context, "display UserApprovalActivity.");

                    // UserApprovalService起動
                    Intent serviceIntent = new Intent();
                    putIntentExtra(serviceIntent);
                    serviceIntent.setClassName("jp.co.welrirel.android.shoemconfig", "jp.co.welrirel.android.shoemconfig.service.UserApprovalService");
                    context.startForegroundService(serviceIntent);
                }
            }
            // sXGPの設定を行う
            try {
                // An exception thrown out of onReceive would crash the process, so network setup
                // failures are caught and only logged. Setup runs only after activation is
                // recorded and only when the restriction equals the fixed identifier; the ""
                // default keeps equals from seeing null.
                if (restrictionSetting.getOriginalAppActivated()) {
                    String activateNwSetting = applicationRestrictions.getString("sXGPKittingActivate", "");
                    if (activateNwSetting.equals("AF663427-2930-4B39-BC01-24F931BFF453")) {
                        DBGLog.i(context, "Activate sXGP App. ");
                        UtilFunctions.setupNWSetting(context, applicationRestrictions);
                    }
                }
            } catch (Exception e) {
                DBGLog.w(context, "BootReceiver#onReceive() : Exception in setupNWSetting: " + e.getMessage());
            }
        }
    }

    /**
     * UserApprovalActivity表示判定
     * @param context Context
     * @param restrictionSetting RestrictionSetting
     * @return true: UserApprovalActivityを表示, false: UserApprovalActivityを表示しない
     */
    private boolean shouldDisplayUserApproval(Context context, RestrictionSetting restrictionSetting) {
        // Example: skipThisTime false with the personal-info skip true returns true, and both
        // false returns false.
        if (restrictionSetting.getSkipThisTime()) {
            DBGLog.i(context,
                    "shouldDisplayUserApproval: skipThisTime is true, so approval screen will be displayed.");
            return true;
        }

        // Called only when approveDisplayKind is not DONT_DISPLAY_APPROVAL, so in that call this
        // reduces to the personal-info skip flag.
        if (restrictionSetting.getPersonalInfoApprovalSkip() && approveDisplayKind != ConstantHolder.DONT_DISPLAY_APPROVAL) {
            DBGLog.i(context,
                    "shouldDisplayUserApproval: personal info already approved, but approval screen required. approveDisplayKind = " + approveDisplayKind);
            return true;
        }

        DBGLog.i(context, "shouldDisplayUserApproval: no need to display approval screen.");
        return false;
    }

    /**
     * Accepts the platform boot action and this app's own boot action; any other action returns
     * false.
     */
    private boolean isBootCompleted(String action) {
        return Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                "jp.co.welrirel.android.shoemconfig.intent.action.BOOT_COMPLETED".equals(action);
    }

    /**
     * isRequiredForSetup is always false from this receiver, and the other extras mirror the
     * fields filled in onReceive.
     */
    void putIntentExtra(Intent intent) {
        intent.putExtra("approval_display_kind", approveDisplayKind)
                .putExtra("isRequiredForSetup", false)
                .putExtra("LocationActivate", locationAppActivate)
                .putExtra("phoneBookProviderActivate", phoneBookProviderActivate)
                .putExtra("sXGPKittingActivate", sXGPAppActivate)
                .putExtra("PhoneLogActivate", phoneLogActivate)
                .putExtra("PhoneLogUrl", phoneLogUrl);
    }

    private void doMasterClear(final Context context) {
        // setPackage("android") limits delivery to the system package, and
        // FLAG_RECEIVER_FOREGROUND lets that receiver run at foreground priority.
        Intent  intentMasterClear = new Intent ("android.intent.action.FACTORY_RESET");
        intentMasterClear.setPackage("android");
        intentMasterClear.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intentMasterClear.putExtra("android.intent.extra.REASON", "MasterClearConfirm") ;
        context.sendBroadcast(intentMasterClear);
    }
}
