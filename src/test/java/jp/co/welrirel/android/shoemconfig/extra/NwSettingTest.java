package jp.co.welrirel.android.shoemconfig.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.HostDevice;
import jp.co.welrirel.android.shoemconfig.HostTestBase;
import jp.co.welrirel.android.shoemconfig.R;
import jp.co.welrirel.android.shoemconfig.RestrictionChangeReceiver;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.NwSettingActivity;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.BandLockData;
import jp.co.welrirel.android.shoemconfig.extra.nwsetting.setting.SimSettingReceiver;
import jp.co.welrirel.android.shoemconfig.service.RestrictionSetting;

@RunWith(RobolectricTestRunner.class)
public class NwSettingTest extends HostTestBase {

    static final long B41 = 1099511627776L;
    static final int NR_ONLY = 23;

    private HostDevice.BandLockTelephony telephony;

    @Before
    public void setUp() {
        telephony = new HostDevice.BandLockTelephony(app);
        HostDevice.setSystemService(app, Context.TELEPHONY_SERVICE, telephony);
        Robolectric.setupContentProvider(HostDevice.ApnProvider.class, "telephony");
        shadowOf(app).grantPermissions("android.permission.WRITE_APN_SETTINGS");
        grantPlatformSignature();
    }

    private static Bundle sxgpRestrictions() {
        Bundle apn = new Bundle();
        apn.putString("Name", "corp");
        apn.putString("Apn", "corp.example");
        apn.putString("Mcc", "440");
        apn.putString("Mnc", "10");
        Bundle restrictions = restrictions("sXGPKittingActivate", ConstantHolder.SXGP_APP_ACTIVATE_CODE,
                "SimSettingAutoSwitch", true, "ApnBundle1", apn);
        restrictions.putInt("Sim1BandLockHighByte", 256);
        restrictions.putInt("Sim1BandLockLowByte", 0);
        restrictions.putInt("Sim2BandLockHighByte", 256);
        restrictions.putInt("Sim2BandLockLowByte", 0);
        restrictions.putInt("SimSettingAutoSwitchSlotNo", 1);
        return restrictions;
    }

    @Test
    public void changeReceiverShowsTheLauncherAndClearsItWhenTheCodeIsRemoved() throws Exception {
        new RestrictionSetting(app).setOriginalAppActivated(true);
        ComponentName launcher = new ComponentName(app, ConstantHolder.COMPONENT_NAME_SXGPACTIVITY);
        setRestrictions(sxgpRestrictions());
        new RestrictionChangeReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_RESET_RESTRICTION));
        assertEquals(ConstantHolder.ACTION_EXTRA_RESTRICTIONS_SET_ALL, shadowOf(app).getNextStartedService().getAction());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(launcher));

        Bundle withoutCode = sxgpRestrictions();
        withoutCode.remove("sXGPKittingActivate");
        setRestrictions(withoutCode);
        new RestrictionChangeReceiver().onReceive(app, new Intent(ConstantHolder.ACTION_RESET_RESTRICTION));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        Intent clear = shadowOf(app).getNextStartedService();
        assertEquals(MyInterface.INTENT_ACTION_SET_NW_SETTING, clear.getAction());
        assertEquals(new ComponentName(ConstantHolder.PACKAGENAME_SHOEMCONFIG1, RestrictionManagerService.class.getName()), clear.getComponent());
        assertTrue(clear.getBooleanExtra(MyInterface.EXTRA_IS_INIT_RESTRICTION, false));

        // The service puts the band locks and SIM settings the configuration no longer holds back
        // to their defaults; waiting for the last SIM send keeps its thread out of the next test.
        telephony.lteBandLock.put(0, B41);
        telephony.lteBandLock.put(1, B41);
        Robolectric.buildService(RestrictionManagerService.class, clear).create().startCommand(0, 1);
        for (int i = 0; i < 250 && (telephony.lteBandLock.containsValue(B41) || sentSimApi("setSwitchDataSimSecInOutRange") == null); i++) Thread.sleep(20);
        assertEquals(Long.valueOf(BandLockData.BAND_LOCK_NONE), telephony.lteBandLock.get(0));
        assertEquals(Long.valueOf(BandLockData.BAND_LOCK_NONE), telephony.lteBandLock.get(1));
        assertFalse(sentSimApi("setAutoSwitchDataSim").getBooleanExtra("enable", true));
    }

    @Test
    public void serviceAppliesBandLockSimSettingsAndApn() throws Exception {
        Intent request = new Intent(ConstantHolder.ACTION_EXTRA_RESTRICTIONS_SET_ALL).putExtra("restrictions", sxgpRestrictions());
        RestrictionManagerService service = Robolectric.buildService(RestrictionManagerService.class, request).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        for (int i = 0; i < 250 && (telephony.lteBandLock.size() < 2 || !sentSimSetting() || apnRows() == 0); i++) Thread.sleep(20);
        assertEquals(Long.valueOf(B41), telephony.lteBandLock.get(0));
        assertEquals(Long.valueOf(B41), telephony.lteBandLock.get(1));
        assertTrue(sentSimSetting());
        try (Cursor rows = app.getContentResolver().query(Uri.parse("content://telephony/carriers"), new String[]{"apn", "mcc"}, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("corp.example", rows.getString(0));
            assertEquals("440", rows.getString(1));
        }
    }

    @Test
    public void anNrOnlySlotIsSetBackToNrOnlyWhenItsModeChanges() throws Exception {
        ShadowSystemProperties.override("ro.product.name", "SH-M27");
        HostDevice.setSystemService(app, Context.TELEPHONY_SUBSCRIPTION_SERVICE, new HostDevice.Subscriptions(app, 11));
        Bundle restrictions = restrictions("sXGPKittingActivate", ConstantHolder.SXGP_APP_ACTIVATE_CODE);
        for (String sim : new String[]{"Sim1", "Sim2", "Sim1Lte", "Sim1Nr", "Sim2Lte", "Sim2Nr"}) {
            restrictions.putInt(sim + "BandLockHighByte", -1);
            restrictions.putInt(sim + "BandLockLowByte", -1);
        }
        restrictions.putInt("Sim1LteBandLockHighByte", 0);
        restrictions.putInt("Sim1LteBandLockLowByte", 0);
        Intent request = new Intent(ConstantHolder.ACTION_EXTRA_RESTRICTIONS_SET_ALL).putExtra("restrictions", restrictions);
        Robolectric.buildService(RestrictionManagerService.class, request).create().startCommand(0, 1);
        for (int i = 0; i < 250 && telephony.networkType.get(11) == null; i++) Thread.sleep(20);
        assertEquals(Integer.valueOf(NR_ONLY), telephony.networkType.get(11));

        // The user picks another mode: the slot's observer puts NR only back.
        telephony.networkType.put(11, 9);
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("preferred_network_mode11"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(NR_ONLY), telephony.networkType.get(11));
    }

    private int apnRows() {
        try (Cursor rows = app.getContentResolver().query(Uri.parse("content://telephony/carriers"), null, null, null, null)) {
            return rows.getCount();
        }
    }

    private boolean sentSimSetting() {
        Intent intent = sentSimApi("setAutoSwitchDataSim");
        return intent != null && intent.getBooleanExtra("enable", false) && intent.getIntExtra("slotNo", -1) == 1;
    }

    private Intent sentSimApi(String api) {
        // A copy, as the SIM setting thread may still be sending.
        for (Intent intent : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (api.equals(intent.getStringExtra("API"))) return intent;
        }
        return null;
    }

    @Test
    public void screenShowsTheConfiguredSettingsAndStartsTheService() {
        setRestrictions(sxgpRestrictions());
        NwSettingActivity activity = Robolectric.buildActivity(NwSettingActivity.class).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxSim1Band41)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxSim1Band39)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxAutoSwitchOn)).isChecked());
        assertEquals(activity.getString(R.string.set), ((TextView) activity.findViewById(R.id.textViewApnSim1Value)).getText().toString());
        assertEquals(activity.getString(R.string.not_set), ((TextView) activity.findViewById(R.id.textViewApnSim2Value)).getText().toString());
        assertEquals(MyInterface.INTENT_ACTION_SET_NW_SETTING, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void theReplyTargetSimSettingNamesIsAnExportedReceiver() throws Exception {
        // SimSetting names its reply target as returnToPkg + "." + returnToCls.
        ComponentName replyTo = new ComponentName("jp.co.welrirel.android.shoemconfig",
                "jp.co.welrirel.android.shoemconfig." + "extra.nwsetting.setting.SimSettingReceiver");
        assertTrue(app.getPackageManager().getReceiverInfo(replyTo, 0).exported);
        assertEquals(SimSettingReceiver.class.getName(), replyTo.getClassName());
    }
}
