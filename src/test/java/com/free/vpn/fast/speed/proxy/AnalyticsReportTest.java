package com.free.vpn.fast.speed.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Bundle;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Locale;

import app.ads.data.ApiConfig;
import app.analytics.AnalyticsLogger;
import app.analytics.AnalyticsReporter;
import app.logdata.LogData;
import app.net.http.NetClient;
import app.net.http.QueryBuilder;
import app.network.KeyValueStore;
import start.Host;

/** Jobs 14-15: analytics events and user properties, and the reports as the backend stand-in gets them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportTest {
    /**
     * Shared with Host and only appended to, so a test records its length as a mark and searches
     * only the text that came after it.
     */
    static final StringBuffer backend = Host.backendLog;

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend("stubs/backend/data.json");
    }

    @After
    public void resetWorkManager() {
        Host.endTest();
    }

    static int count(String event) {
        int n = 0;
        // Matches the whole message, for example "logEvent Home null", so an event logged with a
        // Bundle is not counted here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) if (item.msg.equals(event)) n++;
        return n;
    }

    /** The value of the last setUserProperty of this name. */
    static String property(String name) {
        String value = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // 17 skips "setUserProperty " (16 characters) plus the space after the name: for
            // "setUserProperty keepTime q7" it is 17 + 8 = 25, giving "q7". A later line
            // overwrites an earlier one, and the result is null when the property was never set.
            if (item.msg.startsWith("setUserProperty " + name + " ")) value = item.msg.substring(17 + name.length());
        }
        return value;
    }

    /** The body of the first backend line after mark that holds this text. */
    static String body(String text, int mark) {
        // Polls in 50 ms steps of Host.run and fails once 10,000 ms have been run, which is 200
        // rounds, without the text appearing after mark.
        for (long t = 0; backend.indexOf(text, mark) < 0; t += 50) {
            assertTrue(text + " not received", t < 10_000);
            Host.run(50);
        }
        // Goes back to the newline before the match, and the + 1 gives 0 when the match is on the
        // first line; the line must end with a newline for the substring below.
        int start = backend.lastIndexOf("\n", backend.indexOf(text, mark)) + 1;
        String line = backend.substring(start, backend.indexOf("\n", start));
        return line.substring(line.indexOf(" body=") + 6);
    }

    @Test
    public void keepTimeCountsCalendarDaysInDayWeekAndMonthBuckets() {
        KeyValueStore store = KeyValueStore.INSTANCE;
        long first = store.getValue("firstLaunchTime", 0L);
        // Pairs by index with keys: days 7 and 13 both give q7, 28 and 60 both give q10, 61 and 90
        // both give q11, and 91 gives q12.
        int[] days = {0, 6, 7, 13, 14, 20, 21, 27, 28, 60, 61, 90, 91};
        String[] keys = {"q0", "q6", "q7", "q7", "q8", "q8", "q9", "q9", "q10", "q10", "q11", "q11", "q12"};
        for (int i = 0; i < days.length; i++) {
            // Each case moves the first launch back by whole days, for example 13 × 86,400,000 ms,
            // before the properties are reported again.
            store.putValue("firstLaunchTime", System.currentTimeMillis() - days[i] * 86_400_000L);
            AnalyticsReporter.INSTANCE.reportUserProperties();
            assertEquals("day " + days[i], keys[i], property("keepTime"));
        }
        store.putValue("firstLaunchTime", first);
    }

    @Test
    public void ipStateFallsBackToTheStoredOneThenToTheUserStateWhichIsStoredOnce() {
        KeyValueStore store = KeyValueStore.INSTANCE;
        String ipState = store.getValue("ip_state", "");
        String userState = store.getValue("user_state", "");
        Locale locale = Locale.getDefault();
        AnalyticsReporter.ipState = "";
        store.putValue("ip_state", "FR");
        AnalyticsReporter.INSTANCE.reportUserProperties();
        assertEquals("FR", property("ip_state"));
        assertEquals("FR", AnalyticsReporter.ipState);
        AnalyticsReporter.ipState = "";
        // The app's start report (LogReporter, on an IO thread) also stores the locale's country
        // when user_state is empty: the locale is set first, so both store the same.
        Locale.setDefault(Locale.JAPAN);
        store.putValue("ip_state", "");
        store.putValue("user_state", "");
        // Both stored values are empty here, so ip_state comes from the locale set just before:
        // JP.
        AnalyticsReporter.INSTANCE.reportUserProperties();
        assertEquals("JP", property("ip_state"));
        Locale.setDefault(Locale.GERMANY);
        // user_state was stored as JP by the previous report, so the switch to Germany does not
        // change it.
        AnalyticsReporter.INSTANCE.reportUserProperties();
        assertEquals("JP", property("user_state"));
        Locale.setDefault(locale);
        store.putValue("user_state", userState);
        store.putValue("ip_state", ipState);
    }

    @Test
    public void firstLaunchEventGoesOncePerInstallAndColdThenOncePerProcess() {
        // Clears both the stored per-install flag and the per-process flag so this test sees a
        // first launch.
        KeyValueStore.INSTANCE.putValue("FirstLaunchMan", false);
        AnalyticsLogger.appOpenHandled = false;
        ShadowLog.clear();
        AnalyticsLogger.logIpStateEvent("US");
        AnalyticsLogger.logIpStateEvent("US");
        assertEquals("US", KeyValueStore.INSTANCE.getValue("ip_state", ""));
        AnalyticsLogger.appOpenHandled = false;
        AnalyticsLogger.logIpStateEvent("US");
        // Three calls give one first-launch event, because the stored flag stays set, and two
        // appOpen_coldThen events, from the first call and the call after appOpenHandled was
        // reset.
        assertEquals(1, count("logEvent frist_launch_man null"));
        assertEquals(2, count("logEvent appOpen_coldThen null"));
    }

    @Test
    public void homeIsSkippedOnceAfterAJumpAndEmptyNamesAreDropped() throws Exception {
        // logEvent is private, so it is reached by reflection and invoked with a null receiver.
        Method log = AnalyticsLogger.class.getDeclaredMethod("logEvent", String.class, Bundle.class);
        log.setAccessible(true);
        ShadowLog.clear();
        AnalyticsLogger.jumpedHome = true;
        log.invoke(null, "Home", null);
        log.invoke(null, "Home", null);
        log.invoke(null, "", null);
        assertEquals(1, count("logEvent Home null"));
        assertFalse(AnalyticsLogger.jumpedHome);
        // The single log line left shows the first Home was skipped and the empty name logged
        // nothing.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    @Test
    public void deviceAndSessionReportsAndEncodedBodiesReachTheBackend() {
        // The device report FreeApp sent at start, in LogReporter's form.
        JSONArray report = JSON.parseArray(body("] REPORT POST /?c=&v=1.0.0&p=com.free.vpn.fast.speed.proxy&ch="
                + QueryBuilder.INSTANCE.getChannelName(), 0));
        assertTrue(report.getString(0).matches("010000au\\d+n"));
        JSONObject device = report.getJSONObject(1);
        assertEquals(Build.VERSION.RELEASE, device.getString("chap"));
        assertEquals(KeyValueStore.INSTANCE.getValue("user_state", ""), device.getString("fri"));
        JSONObject record = JSON.parseArray(report.getJSONObject(2).getString("conj")).getJSONObject(0);
        assertEquals("com.free.vpn.fast.speed.proxy", record.getString("package"));
        assertEquals(LogData.Companion.getAdvertisingId(), record.getString("gId"));
        assertFalse(record.getString("gId").isEmpty());

        // Only lines after this mark count, so the start report cannot satisfy the waits below.
        int mark = backend.length();
        JSONObject session = new JSONObject();
        session.put("session", 42);
        LogData.Companion.report(session);
        JSONObject sent = JSON.parseArray(body("] REPORT POST /ca/g2/?satu=", mark)).getJSONObject(0);
        assertEquals(session, sent.getJSONObject("level4"));
        assertEquals("online", sent.getString("level1"));

        NetClient.INSTANCE.post(ApiConfig.INSTANCE.getConfigUrl(), "", "", null, "{\"x\":\"secret\"}", true, false);
        // The backend stand-in decodes what XorEncoder encoded, with the seed the query carries.
        assertEquals("{\"x\":\"secret\"}", body(" body={\"x\":", mark));
    }
}
