/*
 * Drives app start under Robolectric: a launcher intent builds LoadingActivity, Host advances the
 * clock until a MainActivity start intent appears, and the test then builds that activity itself.
 * Statics that outlive a test are reset before each one, and Host.endTest runs after it. Some
 * tests run FreeApp.onCreate again after Host.endTest, with changed store values, to replay the
 * start. Events come from the Firebase ShadowLog lines, and the ad unit ids of the Loading group
 * show which ad config is in force.
 */
package com.free.vpn.fast.speed.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelKt;


import com.free.vpn.fast.speed.proxy.databinding.ActivityMainBindingImpl;
import com.free.vpn.fast.speed.proxy.loading.LoadingActivity;
import com.free.vpn.fast.speed.proxy.loading.LoadingViewModel;
import com.free.vpn.fast.speed.proxy.main.MainActivity;
import com.free.vpn.fast.speed.proxy.main.MainViewModel;
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity;
import com.github.shadowsocks.bg.BaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import ads.preload.AdManager;
import ads.preload.AdManager.AdPosition;
import app.analytics.AnalyticsLogger;
import app.logdata.AdSourceGroup;
import app.logdata.PageConfig;
import app.logdata.RankedItem;
import app.net.http.QueryBuilder;
import app.network.CountryCallback;
import app.network.KeyValueStore;
import start.DeviceSettings;
import start.Host;

import kotlinx.coroutines.CoroutineScopeKt;

/** Jobs 1-3: app start (FreeApp), the loading screen, and the return to the app. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Append-only, so tests record its length as a mark and search only the requests made after
     * it.
     */
    static final StringBuffer backend = Host.backendLog;

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend("stubs/backend/data.json");
    }

    // Not a static field: KeyValueStore takes MMKV's store when first touched, after FreeApp set it up.
    final KeyValueStore store = KeyValueStore.INSTANCE;

    @Before
    public void resetStatics() {
        // Values left by an earlier test would change what this one sees; an ad still marked as
        // showing or a Connecting state blocks the hot return checked at the end of this class.
        FreeApp.ActivityTracker.Companion.setStartedCount(0);
        AdManager.isShowing = false;
        MainViewModel.Companion.setState(BaseService.State.Idle);
        ServersActivity.Companion.setLastServerJson("");
        for (AdPosition p : AdPosition.values()) p.setLoading(false);
    }

    @After
    public void resetWorkManager() {
        Host.endTest();
    }

    static String events() {
        StringBuilder b = new StringBuilder();
        // One message per line, so tests can use contains on the joined text and split it to count
        // occurrences.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) b.append(item.msg).append('\n');
        return b.toString();
    }

    static void await(BooleanSupplier done, long ms) {
        // Host.runUntil returns false when the condition is still unmet after ms of run time,
        // which fails the test with that time in the message.
        assertTrue("not within " + ms + " ms", Host.runUntil(done, ms));
    }

    static String loadingIds() {
        AdSourceGroup group = AdManager.INSTANCE.getAdConfig(AdPosition.Loading);
        StringBuilder b = new StringBuilder();
        // A null group gives an empty string; each id is followed by a space, so a single id
        // "cached" reads as "cached ".
        if (group != null) for (RankedItem item : group.getAdSources()) b.append(item.getAdUnitId()).append(' ');
        return b.toString();
    }

    static ActivityController<LoadingActivity> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(LoadingActivity.class, launch).setup();
    }

    static Intent nextStarted() {
        // Each call removes one started intent from the application's queue and returns null when
        // it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launcher start through the loading screen to MainActivity; the loading screen is then gone. */
    static ActivityController<MainActivity> toMain(ActivityController<LoadingActivity> loading) {
        // Waits up to 20,000 ms for the loading screen to start MainActivity, then builds that
        // screen from the same intent.
        Intent main = Host.runUntilStarted(MainActivity.class, 20_000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        loading.pause().stop().destroy();
        Host.run(500);
        // Empties the started queue so later checks of nextStarted see only what the test itself
        // causes.
        while (nextStarted() != null) {
            // drop what the main screen started (its notice)
        }
        return controller;
    }

    @Test
    public void launcherStartEndsOnMainScreenWithTheSelectedServer() {
        int mark = backend.length();
        ActivityController<LoadingActivity> loading = launch();
        assertTrue(events().contains("logEvent start_cold null"));
        assertTrue(events().contains("logEvent appOpen_cold null"));
        // Back is ignored here: the loading screen stays open until it hands on to MainActivity.
        loading.get().onBackPressed();
        assertFalse(loading.get().isFinishing());
        Intent main = Host.runUntilStarted(MainActivity.class, 20_000);
        assertTrue(loading.get().isFinishing());
        assertTrue(events().contains("logEvent Gads_appear1_interstitial Bundle[{sour=cold}]"));
        // handed on once, when the ad closed; its time logged once, when it showed
        Host.run(500);
        assertNull(nextStarted());
        assertEquals(1, events().split("logEvent value_openCold ", -1).length - 1);
        // Not ready yet: the update and colo configs and the server list were asked for.
        await(() -> backend.indexOf("] UPDATE GET", mark) > 0 && backend.indexOf("] COLO GET", mark) > 0
                && backend.indexOf("] SERVERLIST GET", mark) > 0, 5_000);
        // The start intent is built by hand; the server name is read from the generated binding's
        // fifth bound view.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Host.run(500);
        TextView name = ((ActivityMainBindingImpl) activity.binding).mboundView4;
        assertEquals("Fast Server", name.getText().toString());
        // With the server list in, the next loading screen asks for none of them.
        int again = backend.length();
        // A second launcher start must request the Loading config again, but none of the three
        // config or list requests; (?s) lets the regex match across lines.
        launch();
        await(() -> backend.indexOf("\"Loading\"", again) > 0, 5_000);
        assertFalse(backend.substring(again).matches("(?s).*(UPDATE|COLO|SERVERLIST).*"));
    }

    @Test
    public void loadingScreenKeepsItsModelThroughARotationAndClearsItWhenGone() throws Exception {
        ActivityController<LoadingActivity> loading = launch();
        Field field = LoadingActivity.class.getDeclaredField("loadingViewModel");
        field.setAccessible(true);
        // The model field is private, so it is read by reflection both before and after recreate
        // to compare identity.
        LoadingViewModel model = (LoadingViewModel) field.get(loading.get());
        loading.recreate();
        assertSame(model, field.get(loading.get()));
        Host.runUntilStarted(MainActivity.class, 20_000);
        loading.pause().stop().destroy();
        // Destroying the screen for good cancels the model's coroutine scope, unlike the recreate
        // above.
        assertFalse(CoroutineScopeKt.isActive(ViewModelKt.getViewModelScope(model)));
    }

    @Test
    public void appStartPreparesStoreQueryAdsConfigCountryAndChannels() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotEquals(0L, (long) store.getValue("firstLaunchTime", 0L));
        // The query carries the code, version, package, channel and Android ID, in that order.
        assertEquals("?c=05&v=1.0.0&p=" + app.getPackageName() + "&ch=" + QueryBuilder.INSTANCE.getChannelName()
                + "&d=" + DeviceSettings.ANDROID_ID, QueryBuilder.INSTANCE.buildQuery("05"));
        // Start leaves each position's ad cache empty and gives it a state bound to that same
        // position.
        for (AdPosition p : AdPosition.values()) {
            assertTrue(AdManager.adCache.get(p).isEmpty());
            assertEquals(p, AdManager.positionStates.get(p).getAdPosition());
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (String id : new String[] {"service-vpn", "service-proxy", "service-transproxy"}) {
            assertNotNull(notifications.getNotificationChannel(id));
        }
        // The remote config replaces the first one and is cached; the country answer is stored.
        await(() -> loadingIds().contains("/0000000101") && "US".equals(store.getValue("ip_state", "")), 10_000);
        assertTrue(store.getValue("adConfigCache", "").contains("/0000000101"));
        assertEquals("US", store.getValue("userNation", "none"));
        // A later answer does not replace the first nation.
        new CountryCallback(null).onSuccess("[\"10.0.0.1\",\"DE\",{\"land_c\":\"DE\",\"land_n\":\"Germany\"}]");
        assertEquals("US", store.getValue("userNation", "none"));
        assertEquals("Germany", store.getValue("myCountryBypassIp", ""));
        // Answers US again so the stored country matches the backend data for later tests.
        new CountryCallback(null).onSuccess("[\"127.0.0.1\",\"US\",{\"land_c\":\"US\",\"land_n\":\"United States\"}]");
    }

    @Test
    public void adConfigIsTheCacheAtOnceElseTheDefaultAssetThenTheRemoteOne() throws Exception {
        FreeApp app = (FreeApp) RuntimeEnvironment.getApplication();
        // Waits up to 5 s of real time for the start's own config to be cached, so a late write
        // cannot overwrite the cache set next.
        for (int t = 0; store.getValue("adConfigCache", "").isEmpty() && t < 100; t++) Thread.sleep(50);
        // One Loading source with unit id "cached", so loadingIds reads "cached ".
        store.putValue("adConfigCache", "{\"sNum\":60,\"cNum\":20,\"load\":{\"sNum\":30,\"cNum\":10,\"adSource\":"
                + "[{\"adPriority\":1,\"type\":\"admob\",\"adType\":\"interstitial\",\"aId\":\"cached\",\"timeOut\":10}]}}");
        // An empty PageConfig clears the config in force, so any id seen after onCreate comes from
        // this run.
        AdManager.adConfig = new PageConfig();
        resetWorkManager();
        app.onCreate();
        // The cached config is in force as soon as onCreate returns, and it is still the only one
        // 300 ms later.
        assertEquals("cached ", loadingIds());
        Thread.sleep(300);
        assertEquals("cached ", loadingIds());

        store.putValue("adConfigCache", "");
        AdManager.adConfig = new PageConfig();
        resetWorkManager();
        app.onCreate();
        // With no cache, the config appears after onCreate returns, polled in 50 ms steps for up
        // to 5 s, and it is the default asset's id.
        for (int t = 0; loadingIds().isEmpty() && t < 100; t++) Thread.sleep(50);
        assertEquals("ca-app-pub-3940256099942544/1033173712 ", loadingIds());

        await(() -> loadingIds().contains("/0000000101"), 10_000);
        assertTrue(store.getValue("adConfigCache", "").contains("/0000000101"));
    }

    @Test
    public void firstLaunchIsStoredOnceCountersAreReadBackAndOtherProcessesSkipTheSetup() throws Exception {
        FreeApp app = (FreeApp) RuntimeEnvironment.getApplication();
        // A zero time counts as a first launch, and guide is set to show it is reset only on a
        // later launch.
        store.putValue("firstLaunchTime", 0L);
        store.putValue("guide", true);
        resetWorkManager();
        app.onCreate();
        long first = store.getValue("firstLaunchTime", 0L);
        assertNotEquals(0L, first);
        assertTrue(store.getValue("guide", false));
        AdManager.positionStates.get(AdPosition.Loading).setShowCount(3);
        // Lets the clock move on, so a second first-launch time would differ from the one kept.
        Thread.sleep(5);
        resetWorkManager();
        app.onCreate();
        assertEquals(first, (long) store.getValue("firstLaunchTime", 0L));
        assertFalse(store.getValue("guide", true));
        // The show count of 3 set before the second onCreate is read back by it.
        assertEquals(3, AdManager.positionStates.get(AdPosition.Loading).showCount);
        AdManager.positionStates.get(AdPosition.Loading).setShowCount(0);

        String channel = QueryBuilder.INSTANCE.getChannelName();
        // Lists only a process named with a ":bg" suffix under this pid, so onCreate runs as in
        // another process and the channel name stays as it was.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":bg", Process.myPid(), null)));
        resetWorkManager();
        app.onCreate();
        assertEquals(channel, QueryBuilder.INSTANCE.getChannelName());
    }

    @Test
    public void loadingWindowGoesOnWithoutAnAdThatTimesOutIsLimitedOrFails() {
        // Pauses frames in Robolectric's choreographer for the progress readings below.
        ShadowChoreographer.setPaused(true);
        await(() -> loadingIds().contains("/0000000101"), 10_000);
        // Timeout: a load of the Loading ad is under way and never answers.
        AdPosition.Loading.setLoading(true);
        ActivityController<LoadingActivity> loading = launch();
        Host.run(1_200);
        ProgressBar bar = loading.get().findViewById(R.id.loadingAnimBar);
        TextView percent = loading.get().findViewById(R.id.animProgressView);
        // 1,200 ms in, the bar is at 40; after 6,000 ms more it is between 40 and 100, and the
        // text always follows it.
        assertEquals(40, bar.getProgress());
        assertEquals("40%", percent.getText().toString());
        Host.run(6_000);
        assertTrue(bar.getProgress() > 40 && bar.getProgress() < 100);
        assertEquals(bar.getProgress() + "%", percent.getText().toString());
        Host.run(6_000);
        assertNull(nextStarted());
        Host.runUntilStarted(MainActivity.class, 4_000);
        // Limited: the shows of the day are used up.
        AdPosition.Loading.setLoading(false);
        // A count of 100 marks the day's shows as used up; main still starts within 17,000 ms.
        AdManager.positionStates.get(AdPosition.Loading).showCount = 100;
        launch();
        Host.runUntilStarted(MainActivity.class, 17_000);
        AdManager.positionStates.get(AdPosition.Loading).showCount = 0;
        // Failed: the only source has no ad unit.
        AdManager.adConfig.setLoadingGroup(new AdSourceGroup(30, 10, new java.util.ArrayList<>(Collections.singletonList(
                new RankedItem(1, "admob", "interstitial", "", 10)))));
        launch();
        Host.runUntilStarted(MainActivity.class, 2_000);
        assertFalse(events().contains("Gads_appear1_interstitial"));
    }

    @Test
    public void returnToTheAppLogsAndShowsTheLoadingScreenThatFinishesWithoutMain() {
        ActivityController<MainActivity> main = toMain(launch());
        main.pause().stop();
        // Stopping the main screen logs the time in the app in seconds, and restarting it logs the
        // time away in minutes.
        assertTrue(events().contains("logEvent value_inApp Bundle[{value_second="));
        ShadowLog.clear();
        main.restart().start().resume();
        assertTrue(events().contains("logEvent value_outApp Bundle[{value_min="));
        // The home-jump flag set by the return skips this Home event once.
        assertFalse(events().contains("logEvent Home"));
        assertFalse(AnalyticsLogger.jumpedHome);
        // The return starts LoadingActivity with hotReturnToApp set; that screen finishes within
        // 17,000 ms and starts nothing, not even MainActivity.
        Intent hot = nextStarted();
        assertEquals(LoadingActivity.class.getName(), hot.getComponent().getClassName());
        assertTrue(hot.getBooleanExtra("hotReturnToApp", false));
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, hot).setup();
        await(() -> loading.get().isFinishing(), 17_000);
        Host.run(500);
        assertNull(nextStarted());
    }

    @Test
    public void noHotReturnOnTheLoadingScreenWhileAnAdShowsOrAConnectionIsUnderWay() {
        ActivityController<LoadingActivity> loading = launch();
        assertNull(nextStarted());
        ActivityController<MainActivity> main = toMain(loading);
        // While an ad shows, returning to the app starts no loading screen; the same holds while
        // the state is Connecting.
        AdManager.isShowing = true;
        main.pause().stop().restart().start().resume();
        assertNull(nextStarted());
        AdManager.isShowing = false;
        MainViewModel.Companion.setState(BaseService.State.Connecting);
        main.pause().stop().restart().start().resume();
        assertNull(nextStarted());
    }
}
