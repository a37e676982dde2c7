/*
 * Shows the network settings held in the app's managed restrictions as a read-only screen and
 * forwards the same restrictions to a service started through MyInterface. onCreate builds the
 * layout, pads it for the system bars and makes every checkbox unclickable. onStart runs each time
 * the screen becomes visible. It reads the restrictions (the debug Bundle if set, otherwise
 * RestrictionsManager), parses them with NwSettingRestriction, and fills the band-lock, SIM and
 * APN views before starting the service. The update methods only write check states and texts;
 * nothing here reads user input.
 */
package jp.co.welrirel.android.shoemconfig.extra.nwsetting;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.welrirel.android.shoemconfig.R;
import jp.co.welrirel.android.shoemconfig.extra.MyInterface;
import jp.co.welrirel.android.shoemconfig.extra.common.DbgLog;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.restriction.NwSettingRestriction;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.ApnData;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.BandLockData;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.SimData;

public class NwSettingActivity extends AppCompatActivity {
    /**
     * When non-null, onStart uses this Bundle instead of querying RestrictionsManager; it starts
     * as null.
     */
    private Bundle mRestrictionsForDebug = null;

    private final boolean SHOW_NOT_SUPPORT;

    public NwSettingActivity() {
        SHOW_NOT_SUPPORT = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DbgLog.enter();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nwsetting_main);

        // タイトルバーにtoolbarを設定
        setSupportActionBar(findViewById(R.id.app_bar));

        final View viewMainLayout = findViewById(R.id.activity_nwsetting_main);
        final View appBarLayout = findViewById(R.id.app_bar_layout);
        // Each side's padding is the largest of the status bar, navigation bar and display cutout
        // insets on that side. For example, a 63 px status bar and an 80 px cutout at the top give
        // 80. The top value goes to the app bar layout and the other three to the main layout, so
        // the top spacing is taken inside the app bar. Returning windowInsets unconsumed lets
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(viewMainLayout, (v, windowInsets) -> {
            Insets statusBar = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navigationBar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Insets cutOut = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());

            int paddingLeft = Math.max(statusBar.left, Math.max(navigationBar.left, cutOut.left));
            int paddingTop = Math.max(statusBar.top, Math.max(navigationBar.top, cutOut.top));
            int paddingRight = Math.max(statusBar.right, Math.max(navigationBar.right, cutOut.right));
            int paddingBottom = Math.max(statusBar.bottom, Math.max(navigationBar.bottom, cutOut.bottom));

            v.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
            appBarLayout.setPadding(0, paddingTop, 0, 0);
            return windowInsets;
        });
        // Requests an inset dispatch now, so the padding is applied on first layout rather than
        // waiting for the next inset change.
        ViewCompat.requestApplyInsets(viewMainLayout);

            // 擬似的にクリックされてもそのクリックイベントは発火しないようにする（ビジュアル的に誤認識しないように）
            allCheckBoxClickableFalse();

            getIntent();

            DbgLog.exit();
        }

        @Override
        protected void onDestroy() {
            DbgLog.enter();
            super.onDestroy();
            DbgLog.exit();
        }

        @Override
        protected void onStart() {
            DbgLog.enter();
            super.onStart();
            // The restrictions are read in onStart rather than onCreate, so returning to the
            // screen picks up any restrictions changed in the meantime.
            Bundle restrictionsBundle = mRestrictionsForDebug;
            if (restrictionsBundle == null) {
                RestrictionsManager restrictionManager = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
                restrictionsBundle = restrictionManager.getApplicationRestrictions();
            }
            // A null or empty Bundle leaves the views as they are and starts no service.
            if (restrictionsBundle != null && restrictionsBundle.size() > 0) {
                // The parser gets the application context, and its getters are called without the
                // isInitRestriction flag. A null band-lock or SIM result leaves those views
                // unchanged, while a null APN result shows not_set.
                NwSettingRestriction restriction = new NwSettingRestriction(getApplicationContext(), restrictionsBundle);
                updateBandLockView(restriction.getBandLock());
                updateSimSetting(restriction.getSimSetting());
                updateApn(restriction.getApnData());
                // After the views are filled, the same Bundle is forwarded through MyInterface
                // with the network-setting action and false as the last argument.
                MyInterface.startRestrictionManagerService(getApplicationContext(), MyInterface.INTENT_ACTION_SET_NW_SETTING, restrictionsBundle, false);
            } else {
                DbgLog.i("restriction data for nw setting is empty.");
            }
            DbgLog.exit();
        }

        /**
         * Only clickability is turned off. setChecked still changes what each box shows, which is
         * how the update methods below display the values.
         */
        private void allCheckBoxClickableFalse() {
            // ◆LTE/NR 接続設定
            // SIM 1
            findViewById(R.id.checkBoxSim1Band39).setClickable(false);
            findViewById(R.id.checkBoxSim1Band41).setClickable(false);
            findViewById(R.id.checkBoxSim1BandAll).setClickable(false);
            findViewById(R.id.checkBoxSim1lteDisable).setClickable(false);
            findViewById(R.id.checkBoxSim1n79).setClickable(false);
            findViewById(R.id.checkBoxSim1nrDisable).setClickable(false);
            // SIM 2
            findViewById(R.id.checkBoxSim2Band39).setClickable(false);
            findViewById(R.id.checkBoxSim2Band41).setClickable(false);
            findViewById(R.id.checkBoxSim2BandAll).setClickable(false);
            findViewById(R.id.checkBoxSim2lteDisable).setClickable(false);
            findViewById(R.id.checkBoxSim2n79).setClickable(false);
            findViewById(R.id.checkBoxSim2nrDisable).setClickable(false);

            // ◆データ通信切替設定
            findViewById(R.id.checkBoxAutoSwitchOn).setClickable(false);
            findViewById(R.id.checkBoxAutoSwitchOff).setClickable(false);

            // ◆データ通信優先SIM  設定
            findViewById(R.id.checkBoxPrioritySim1).setClickable(false);
            findViewById(R.id.checkBoxPrioritySim2).setClickable(false);

        }

        /**
         * Two encodings are handled, chosen by isNewBandlockPolicy. In the legacy one, Sim1/Sim2
         * is a bit mask: -1 means unset and clears the boxes, 0 means all bands, and otherwise the
         * Band41 and Band39 boxes follow BAND_LOCK_ONLY_41 and BAND_LOCK_ONLY_39. In the new one,
         * Sim1/Sim2 at 0 still means all bands; otherwise separate Lte and Nr values drive the LTE
         * and NR boxes.
         */
        private void updateBandLockView(final BandLockData data) {
            if (null != data) {
                if (!data.isNewBandlockPolicy) {
                    // Bandlock 設定

                    // SIM1
                    CheckBox view1 = findViewById(R.id.checkBoxSim1BandAll);
                    if (-1L == data.Sim1) {
                        view1.setChecked(false);
                        ((CheckBox) findViewById(R.id.checkBoxSim1Band41)).setChecked(false);
                        ((CheckBox) findViewById(R.id.checkBoxSim1Band39)).setChecked(false);
                    } else {
                        // With Sim1 at 0, the All box is checked and both masks test false, so the
                        // two band boxes are cleared. A value holding both band bits checks both
                        // boxes and leaves All unchecked.
                        view1.setChecked(0L == data.Sim1);
                        ((CheckBox) findViewById(R.id.checkBoxSim1Band41)).setChecked(0L != (data.Sim1 & BandLockData.BAND_LOCK_ONLY_41));
                        ((CheckBox) findViewById(R.id.checkBoxSim1Band39)).setChecked(0L != (data.Sim1 & BandLockData.BAND_LOCK_ONLY_39));
                    }

                    // SIM2
                    if (-1L == data.Sim2) {
                        ((CheckBox) findViewById(R.id.checkBoxSim2BandAll)).setChecked(false);
                        ((CheckBox) findViewById(R.id.checkBoxSim2Band41)).setChecked(false);
                        ((CheckBox) findViewById(R.id.checkBoxSim2Band39)).setChecked(false);
                    } else {
                        ((CheckBox) findViewById(R.id.checkBoxSim2BandAll)).setChecked(0L == data.Sim2);
                        ((CheckBox) findViewById(R.id.checkBoxSim2Band41)).setChecked(0L != (data.Sim2 & BandLockData.BAND_LOCK_ONLY_41));
                        ((CheckBox) findViewById(R.id.checkBoxSim2Band39)).setChecked(0L != (data.Sim2 & BandLockData.BAND_LOCK_ONLY_39));
                    }
                    // NR(5G)
                    CheckBox view = findViewById(R.id.checkBoxSim1n79);
                    // The legacy encoding carries no NR value, so the n79 and NR-disable boxes of
                    // both SIMs are reset.
                    CheckBox nrDisableView = findViewById(R.id.checkBoxSim1nrDisable);
                    view.setChecked(false);
                    nrDisableView.setChecked(false);
                    view = findViewById(R.id.checkBoxSim2n79);
                    nrDisableView = findViewById(R.id.checkBoxSim2nrDisable);
                    view.setChecked(false);
                    nrDisableView.setChecked(false);
                } else {
                    // 新ポリシーの Bandlock 設定

                    // SIM1 全ての帯域設定
                    CheckBox allBandView = findViewById(R.id.checkBoxSim1BandAll);
                    CheckBox band41View = findViewById(R.id.checkBoxSim1Band41);
                    CheckBox band39View = findViewById(R.id.checkBoxSim1Band39);
                    CheckBox lteDisableView = findViewById(R.id.checkBoxSim1lteDisable);
                    CheckBox nr79View = findViewById(R.id.checkBoxSim1n79);
                    CheckBox nrDisableView = findViewById(R.id.checkBoxSim1nrDisable);
                    // All bands overrides the Lte and Nr values: they are not read, and every
                    // specific box is cleared.
                    if (data.Sim1 == 0L) {
                        allBandView.setChecked(true);
                        band41View.setChecked(false);
                        band39View.setChecked(false);
                        lteDisableView.setChecked(false);
                        nr79View.setChecked(false);
                        nrDisableView.setChecked(false);
                    } else {
                        allBandView.setChecked(false);
                        if (data.Sim1Lte == -1L) {
                            band41View.setChecked(false);
                            band39View.setChecked(false);
                            lteDisableView.setChecked(false);
                        } else if (data.Sim1Lte == 0L) {
                            band41View.setChecked(false);
                            band39View.setChecked(false);
                            lteDisableView.setChecked(true);
                        } else {
                            band41View.setChecked(0L != (data.Sim1Lte & BandLockData.BAND_LOCK_ONLY_41));
                            band39View.setChecked(0L != (data.Sim1Lte & BandLockData.BAND_LOCK_ONLY_39));
                            lteDisableView.setChecked(false);
                        }
                        if (data.Sim1Nr == -1L) {
                            nr79View.setChecked(false);
                            nrDisableView.setChecked(false);
                        } else {
                            // Unlike LTE, the NR value is compared for equality rather than
                            // masked. 0 checks only NR-disable, exactly BAND_LOCK_ONLY_79 checks
                            // only n79, and any other value leaves both unchecked.
                            nrDisableView.setChecked(data.Sim1Nr == 0L);
                            nr79View.setChecked(data.Sim1Nr == BandLockData.BAND_LOCK_ONLY_79);
                        }
                    }


                    // SIM2 全ての帯域設定
                    allBandView = findViewById(R.id.checkBoxSim2BandAll);
                    band41View = findViewById(R.id.checkBoxSim2Band41);
                    band39View = findViewById(R.id.checkBoxSim2Band39);
                    lteDisableView = findViewById(R.id.checkBoxSim2lteDisable);
                    nr79View = findViewById(R.id.checkBoxSim2n79);
                    nrDisableView = findViewById(R.id.checkBoxSim2nrDisable);
                    // Same decoding as SIM1, using the Sim2, Sim2Lte and Sim2Nr fields.
                    if (data.Sim2 == 0L) {
                        allBandView.setChecked(true);
                        band41View.setChecked(false);
                        band39View.setChecked(false);
                        lteDisableView.setChecked(false);
                        nr79View.setChecked(false);
                        nrDisableView.setChecked(false);
                    } else {
                        allBandView.setChecked(false);
                        if (data.Sim2Lte == -1L) {
                            band41View.setChecked(false);
                            band39View.setChecked(false);
                            lteDisableView.setChecked(false);
                        } else if (data.Sim2Lte == 0L) {
                            band41View.setChecked(false);
                            band39View.setChecked(false);
                            lteDisableView.setChecked(true);
                        } else {
                            band41View.setChecked(0L != (data.Sim2Lte & BandLockData.BAND_LOCK_ONLY_41));
                            band39View.setChecked(0L != (data.Sim2Lte & BandLockData.BAND_LOCK_ONLY_39));
                            lteDisableView.setChecked(false);
                        }
                        if (data.Sim2Nr == -1L) {
                            nr79View.setChecked(false);
                            nrDisableView.setChecked(false);
                        } else {
                            nrDisableView.setChecked(data.Sim2Nr == 0L);
                            nr79View.setChecked(data.Sim2Nr == BandLockData.BAND_LOCK_ONLY_79);
                        }
                    }
                }
            }
        }

        /**
         * A null SimData leaves all four boxes untouched. Otherwise exactly one of the auto-switch
         * pair is checked, following IsSwitchDataStream.
         */
        private void updateSimSetting(final SimData data) {
            if (null != data) {
                ((CheckBox) findViewById(R.id.checkBoxAutoSwitchOn)).setChecked(data.IsSwitchDataStream);
                ((CheckBox) findViewById(R.id.checkBoxAutoSwitchOff)).setChecked(!data.IsSwitchDataStream);
                // The priority boxes change only when PrioritySlotNo matches SIM_SLOT_NO_1 or
                // SIM_SLOT_NO_2; any other slot number leaves both as they were.
                if (SimData.SIM_SLOT_NO_1 == data.PrioritySlotNo) {
                    ((CheckBox) findViewById(R.id.checkBoxPrioritySim1)).setChecked(true);
                    ((CheckBox) findViewById(R.id.checkBoxPrioritySim2)).setChecked(false);
                }
                if (SimData.SIM_SLOT_NO_2 == data.PrioritySlotNo) {
                    ((CheckBox) findViewById(R.id.checkBoxPrioritySim1)).setChecked(false);
                    ((CheckBox) findViewById(R.id.checkBoxPrioritySim2)).setChecked(true);
                }
            }
        }

        /**
         * Only whether each APN entry is present is shown, never its value. A null ApnData or a
         * null apn1/apn2 shows the not_set string; anything else shows the set string.
         */
        private void updateApn(final ApnData apn) {

            TextView view = findViewById(R.id.textViewApnSim1Value);
            if (apn == null || apn.apn1 == null) {
                view.setText(getString(R.string.not_set));
            } else {
                view.setText(getString(R.string.set));
            }
            view = findViewById(R.id.textViewApnSim2Value);
            if (apn == null || apn.apn2 == null) {
                view.setText(getString(R.string.not_set));
            } else {
                view.setText(getString(R.string.set));
            }
        }
    }
