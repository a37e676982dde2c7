package jp.co.welrirel.android.emm.phonelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.android.emm.phonelog.model.room.CallLog;
import jp.co.welrirel.android.emm.phonelog.model.room.CallLogDao;
import jp.co.welrirel.android.emm.phonelog.model.room.NetworkData;
import jp.co.welrirel.android.emm.phonelog.model.room.NetworkDataDao;
import jp.co.welrirel.android.emm.phonelog.model.room.PhoneLogDatabase;
import jp.co.welrirel.android.emm.phonelog.model.room.SMSLog;
import jp.co.welrirel.android.emm.phonelog.model.room.SMSLogDao;
import jp.co.welrirel.android.emm.phonelog.util.PhoneLogItem;
import jp.co.welrirel.android.emm.phonelog.viewmode.CallLogViewModel;
import jp.co.welrirel.android.emm.phonelog.viewmode.NetworkDataViewModel;
import jp.co.welrirel.android.emm.phonelog.viewmode.SMSLogViewModel;
import jp.co.welrirel.android.shoemconfig.HostTestBase;

@RunWith(RobolectricTestRunner.class)
public class PhoneLogDataTest extends HostTestBase {

    private final PhoneLogDatabase db = PhoneLogDatabase.Companion.getInstance(app);

    static CallLog call(long start, int direction, long duration, boolean sent) {
        return new CallLog("ssaid", "8981", "1", "0900", "jp", "0801", direction, start, duration, sent);
    }

    static SMSLog sms(long id, boolean outgoing, boolean sent) {
        return new SMSLog("ssaid", "8981", "1", "0900", "jp", "0801", outgoing, 1000 + id, id, false, sent);
    }

    static NetworkData usage(String imsi, long date, long bytes, boolean sent) {
        return new NetworkData("ssaid", "8981", imsi, date, date + 10, bytes, sent);
    }

    private static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 100 && data.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    @Test
    public void viewModelsFillTheirLiveDataFromTheDatabase() throws Exception {
        offMainThread(() -> {
            db.callLogDao().insert(Arrays.asList(call(100, 1, 60, false), call(200, 2, 30, false)));
            db.smsLogDao().insert(Arrays.asList(sms(1, true, false), sms(2, false, false), sms(3, false, false)));
            db.networkDataDao().insert(Arrays.asList(usage("440", 1, 100, false), usage("440", 2, 250, false)));
            return null;
        });

        CallLogViewModel calls = new CallLogViewModel();
        calls.load(app);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing while the upload flag is off", null, calls.getCalllog().getValue());
        new PhoneLogItem(app).setPhonelog_upload_flag(true);
        calls.load(app);
        assertEquals(2, await(calls.getCalllog()).size());
        assertEquals(Long.valueOf(60), await(calls.getOutgoing()));
        assertEquals(Long.valueOf(30), await(calls.getIncoming()));

        SMSLogViewModel sms = new SMSLogViewModel();
        sms.load(app);
        assertEquals(3, await(sms.getSmsLog()).size());
        assertEquals(Long.valueOf(1), await(sms.getOutgoing()));
        assertEquals(Long.valueOf(2), await(sms.getIncoming()));

        NetworkDataViewModel data = new NetworkDataViewModel();
        data.load(app);
        assertEquals(2, await(data.getNetworkData()).size());
        assertEquals(Long.valueOf(350), await(data.getData_usage()));
    }

    @Test
    public void callLogDaoQueries() {
        offMainThread(() -> {
        CallLogDao dao = db.callLogDao();
        dao.insert(Arrays.asList(call(100, 1, 60, false), call(200, 2, 30, true), call(300, 1, 15, false)));
        dao.insert(Arrays.asList(call(300, 1, 20, true)));

        assertEquals(Arrays.asList(300L, 200L, 100L), Arrays.asList(dao.load().get(0).getStart_time(), dao.load().get(1).getStart_time(), dao.load().get(2).getStart_time()));
        assertEquals(3, dao.load("8981").size());
        assertEquals(1, dao.load(50, 250, false).size());
        assertEquals(80, dao.countOnGoing());
        assertEquals(30, dao.countInComing());
        assertEquals(110, dao.count("8981"));
        assertEquals(80, dao.count("8981", true));
        assertEquals(2, dao.loadStartTime(200).size());
        List<CallLog> unsent = dao.uploadData();
        assertEquals(1, unsent.size());
        assertEquals(100, unsent.get(0).getStart_time());
        dao.deleteAll();
        assertTrue(dao.load().isEmpty());
        return null;
        });
    }

    @Test
    public void smsAndNetworkDaoQueries() {
        offMainThread(() -> {
        SMSLogDao smsDao = db.smsLogDao();
        smsDao.insert(Arrays.asList(sms(1, true, false), sms(2, false, false)));
        smsDao.insert(Arrays.asList(sms(2, false, true)));
        assertEquals(2, smsDao.load().size());
        assertTrue(smsDao.load("1").get(0).getSent());
        assertEquals(1, smsDao.count(true));
        assertEquals(1, smsDao.count("1", false));
        smsDao.deleteAll();
        assertTrue(smsDao.load().isEmpty());

        NetworkDataDao dataDao = db.networkDataDao();
        dataDao.insert(Arrays.asList(usage("440", 1, 100, false), usage("440", 2, 250, true), usage("441", 3, 5, false)));
        dataDao.insert(Arrays.asList(usage("440", 1, 120, false)));
        assertEquals(3, dataDao.load().size());
        assertEquals(2, dataDao.load("440").size());
        assertEquals(375, dataDao.count());
        assertEquals(2, dataDao.loadUnSent(false).size());
        assertEquals(1, dataDao.loadUnSent("440", false).size());
        assertEquals(13, dataDao.loadLastTime());
        assertEquals(2, dataDao.loadLastTime("440"));
        assertEquals(0, dataDao.loadLastTime("999"));
        assertFalse(dataDao.loadUnSent("440", true).isEmpty());
        return null;
        });
    }
}
