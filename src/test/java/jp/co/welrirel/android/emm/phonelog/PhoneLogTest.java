package jp.co.welrirel.android.emm.phonelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import jp.co.welrirel.android.emm.phonelog.model.room.CallLog;
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase;
import jp.co.welrirel.android.emm.phonelog.service.PhoneLogForegroundService;
import jp.co.welrirel.android.emm.phonelog.util.CalllogUtil;
import jp.co.welrirel.android.emm.phonelog.util.NetworkDataUtil;
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogItem;
import jp.co.welrirel.android.emm.phonelog.util.SMSlogUtil;
import jp.co.welrirel.android.shoemconfig.ConstantHolder;
import jp.co.welrirel.android.shoemconfig.HostDevice;
import jp.co.welrirel.android.shoemconfig.HostTestBase;
import jp.co.welrirel.android.shoemconfig.R;
import jp.co.welrirel.android.shoemconfig.UtilFunctions;
import stubserver.PhoneLogServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLogTest extends HostTestBase {

    private static final long DAY = 24 * 3600 * 1000L;
    private PhoneLogServer server;
    private final PhoneLogDatabase db = PhoneLogDatabase.Companion.getInstance(app);
    private TelephonyManager sim1;

    @Before
    public void setUp() throws Exception {
        server = new PhoneLogServer(0, Files.createTempDirectory("phonelog"));
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).setNumber("09011112222").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).setNumber("09033334444").buildSubscriptionInfo());
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        sim1 = new TelephonyManager(app, 11);
        TelephonyManager sim2 = new TelephonyManager(app, 12);
        shadowOf(sim1).setSimSerialNumber("8981-1111");
        shadowOf(sim1).setSubscriberId("440101111");
        shadowOf(sim2).setSimSerialNumber("8981-2222");
        shadowOf(sim2).setSubscriberId("440102222");
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(11, sim1);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(12, sim2);
        HostDevice.setSystemService(app, Context.NETWORK_STATS_SERVICE, new HostDevice.Stats(app));
        Robolectric.setupContentProvider(HostDevice.SmsProvider.class, "sms");
        HostDevice.SmsProvider.rows.close();
    }

    @After
    public void tearDown() {
        server.stop();
        CalllogUtil.Companion.unregisterTelephonyState();
    }

    private void activate() {
        UtilFunctions.activatePhoneLog(app, "http://127.0.0.1:" + server.port());
        // The host delivers the sister package's icon request to this app's own StateReceiver
        // when the looper runs, so the launcher is checked before that.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, ConstantHolder.COMPONENT_NAME_PHONELOGACTIVITY)));
        Intent springboard = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(PhoneLogSpringboadActivity.class, springboard).setup();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void activationStoresTheUrlsShowsTheLauncherAndStartsThePart() {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "ssaid-9");
        activate();
        PhoneLogItem item = new PhoneLogItem(app);
        assertEquals("ssaid-9", item.getPhonelog_id());
        assertEquals("http://127.0.0.1:" + server.port() + "/api/communicationrecord/calllog", item.getPhonelog_calllog_url());
        assertEquals("http://127.0.0.1:" + server.port() + "/api/communicationrecord/data-usage", item.getPhonelog_datausage_url());
        ComponentName launcher = new ComponentName(app, ConstantHolder.COMPONENT_NAME_PHONELOGACTIVITY);
        UtilFunctions.displayIcon(app, app.getPackageName(), ConstantHolder.COMPONENT_NAME_PHONELOGACTIVITY);
        assertEquals(PhoneLogForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        UtilFunctions.deactivatePhoneLog(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        assertEquals(PhoneLogForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void simScreenListsTheSimsStoresTheChosenOneAndMovesHome() {
        PhoneLogActivity activity = Robolectric.buildActivity(PhoneLogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PhoneLogItem item = new PhoneLogItem(app);
        assertEquals(11, item.getPhonelog_upload_subcription_id());
        assertEquals("89811111", item.getPhonelog_upload_iccid());
        assertEquals("440101111", item.getPhonelog_upload_imsi());
        assertTrue(item.getPhonelog_upload_flag());
        assertNotNull(activity.findViewById(R.id.phonelog_category));
        assertEquals(activity.getString(R.string.phonelog_fragment_home_label), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void withNoSimTheSimScreenSaysSo() {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        PhoneLogActivity activity = Robolectric.buildActivity(PhoneLogActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.phonelog_subid_no_sim_insert);
        assertEquals(android.view.View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.phonelog_subid_no_sim_insert), message.getText().toString());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.phonelog_sim1).getVisibility());
    }

    @Test
    public void callsSmsAndDataUsageAreRecordedUploadedAndShown() throws Exception {
        activate();
        PhoneLogItem item = new PhoneLogItem(app);
        item.setPhonelog_upload_subcription_id(11);
        item.setPhonelog_upload_iccid("89811111");
        item.setPhonelog_upload_imsi("440101111");
        item.setPhonelog_upload_flag(true);
        long now = System.currentTimeMillis();
        item.setPhonelog_initialize_time(now - DAY);
        HostDevice.SmsProvider.rows.addRow(new Object[]{1L, "0801", now - 1000, 1, "11"});
        HostDevice.SmsProvider.rows.addRow(new Object[]{2L, "0802", now - 500, 2, "11"});
        HostDevice.SmsProvider.rows.addRow(new Object[]{3L, "0803", now - 500, 2, "12"});

        // An incoming call answered, then an outgoing call.
        CalllogUtil.Companion.registerTelephonyState(app);
        shadowOf(sim1).setCallState(TelephonyManager.CALL_STATE_RINGING, "0801");
        shadowOf(sim1).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0801");
        Thread.sleep(1100);
        shadowOf(sim1).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(sim1).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0802");
        shadowOf(sim1).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        await("two calls uploaded", () -> joined(server.bodies("calllog")).contains("\"call_direction\":true"));
        List<CallLog> calls = offMainThread(() -> db.callLogDao().load());
        assertEquals(2, calls.size());
        assertEquals(CalllogUtil.DIRECTION_OUTGOING, calls.get(0).getCall_direction());
        assertEquals("0801", calls.get(1).getPartner_phone_number());
        assertEquals(CalllogUtil.DIRECTION_INCOMING, calls.get(1).getCall_direction());
        assertTrue(calls.get(1).getCall_duration() >= 1);
        await("calls marked sent", () -> offMainThread(() -> db.callLogDao().uploadData()).isEmpty());

        // The home screen starts the SMS and data-usage work and shows the three lists.
        PhoneLogActivity activity = Robolectric.buildActivity(PhoneLogActivity.class).setup().get();
        await("SMS uploaded", () -> joined(server.bodies("smslog")).contains("0802"));
        assertFalse(joined(server.bodies("smslog")).contains("0803"));
        await("data usage uploaded", () -> joined(server.bodies("data-usage")).contains("1024"));
        await("SMS marked sent", () -> offMainThread(() -> db.smsLogDao().load("11")).stream().allMatch(s -> s.getSent()));
        assertEquals(2, offMainThread(() -> db.networkDataDao().load("440101111")).size());

        Spinner category = activity.findViewById(R.id.phonelog_category);
        ListView list = activity.findViewById(R.id.phonelog_listview);
        TextView detail = activity.findViewById(R.id.phonelog_detail);
        category.setSelection(1);
        await("SMS list", () -> { shadowOf(Looper.getMainLooper()).idle(); return list.getAdapter() != null && list.getAdapter().getCount() == 2; });
        assertTrue(detail.getText().toString(), detail.getText().toString().contains("送信 1件"));
        category.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(detail.getText().toString(), detail.getText().toString().contains("KB"));
        category.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(detail.getText().toString(), detail.getText().toString().startsWith("発信"));
    }

    @Test
    public void rowsStayUnsentWhenTheServerRefusesAndGoOnTheNextRun() throws Exception {
        activate();
        offMainThread(() -> { db.callLogDao().insert(java.util.Collections.singletonList(
                new CallLog("s", "i", "11", "", "", "0801", 1, 100L, 5L, false))); return null; });
        server.setReplyCode("500");
        CalllogUtil.Companion.startWorker(app);
        await("refused post", () -> server.bodies("calllog").size() == 1);
        Thread.sleep(300);
        assertEquals(1, offMainThread(() -> db.callLogDao().uploadData()).size());

        server.setReplyCode("200");
        CalllogUtil.Companion.startWorker(app);
        await("sent on the next run", () -> offMainThread(() -> db.callLogDao().uploadData()).isEmpty());
        assertEquals(2, server.bodies("calllog").size());
    }

    private static String joined(List<String> bodies) {
        return String.join("\n", bodies);
    }
}
