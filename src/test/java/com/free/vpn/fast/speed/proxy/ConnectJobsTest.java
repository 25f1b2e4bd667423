/*
 * Drives the main screen through Robolectric the way a user would: picking a city, tapping
 * connect, answering the VPN permission request, disconnecting, and acting on the result page. It
 * then checks the state text, the analytics events logged and the requests the backend recorded.
 * setUp starts the backend from a JSON data file and resets the process-wide state that outlives
 * one test: engine listeners, the engine service, view-model state and alert holders. open then
 * builds the main screen. Simulated time moves only through Host.run, while pings and backend
 * answers arrive in real time and are waited for with await. The helpers choose, tapAndPing,
 * connect, state and flag read the main field, so a test must call open before them.
 */
package com.free.vpn.fast.speed.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.free.vpn.fast.speed.proxy.ads.ui.HomeAdmobNatAdFragment;
import com.free.vpn.fast.speed.proxy.ads.ui.ResultAdmobAdFragment;
import com.free.vpn.fast.speed.proxy.alert.AlertActivity;
import com.free.vpn.fast.speed.proxy.databinding.ActivityMainBinding;
import com.free.vpn.fast.speed.proxy.databinding.ActivityMainBindingImpl;
import com.free.vpn.fast.speed.proxy.loading.LoadingActivity;
import com.free.vpn.fast.speed.proxy.main.MainActivity;
import com.free.vpn.fast.speed.proxy.main.MainViewModel;
import com.free.vpn.fast.speed.proxy.view.result.ResultActivity;
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity;
import com.free.vpn.fast.speed.proxy.widget.BeatService;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.ProfileManager;
import com.github.shadowsocks.preference.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ads.preload.AdManager;
import app.ads.config.AlertHolder;
import app.ads.data.AppConstants;
import app.network.KeyValueStore;
import app.servers.unlock.info.ServerInfo;
import start.Host;

/**
 * Main screen, connect, heartbeat, disconnect and result page (jobs 4-7, 10) as a user runs them,
 * against the backend stand-in and the machine's ping. The app starts in each test once the
 * backend it needs runs (LazyApplication).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConnectJobsTest {
    /**
     * Shared with Host, so every backend request in the process lands here; beats and several
     * tests search it, and some tests clear it with setLength(0) before an attempt so a search
     * sees only that attempt's requests.
     */
    static final StringBuffer backend = Host.backendLog;
    /**
     * Set by open and read by every main-screen helper, so both stay null until a test opens the
     * screen.
     */
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.startBackend("stubs/backend/data.json");
        resetProcess();
        // A null prepare result means VpnService.prepare reports the permission as granted, so a
        // tap goes straight to connecting; the permission test sets an Intent here instead to make
        // the app ask.
        ShadowVpnService.setPrepareResult(null);
        // State and best server live in the view model's companion and so persist across tests;
        // Idle and null make each test start disconnected with no picked server.
        MainViewModel.Companion.setState(BaseService.State.Idle);
        MainViewModel.Companion.setBestServer(null);
        // The holders are static, so clearing them means a notice or update alert appears only
        // after a test's own loading screen has fetched it.
        AlertHolder.coloAlert = null;
        AlertHolder.updateAlert = null;
        AlertHolder.alertShown = false;
    }

    @After
    public void tearDown() throws Exception {
        // Resetting after as well as before leaves nothing running for a test class that does not
        // call resetProcess itself.
        resetProcess();
    }

    /**
     * What a test leaves in the process for the next: WorkManager (FreeApp initializes it, and
     * Robolectric makes an app a test), screens listening to the engine and its settings, the
     * engine's state, the loading screen's mark of configs already fetched.
     */
    static void resetProcess() throws Exception {
        Host.endTest();
        // Core keeps its listeners in a static field named callbacks and DataStore in one named
        // listeners; both are reached by reflection and emptied so screens from earlier tests stop
        // receiving engine and settings changes.
        for (Class<?> holder : new Class<?>[] {Core.class, DataStore.class}) {
            Field listeners = holder.getDeclaredField(holder == Core.class ? "callbacks" : "listeners");
            listeners.setAccessible(true);
            ((Collection<?>) listeners.get(null)).clear();
        }
        // The stop is posted, so one simulated second is run to let it finish before the next test
        // starts.
        Core.INSTANCE.stopService();
        Host.run(1000);
        ServersActivity.Companion.setLastServerJson("");
    }

    /** Starts the app; KeyValueStore outlives it, so the first-run keys are set back. */
    static Application app() {
        // Under LazyApplication the first call here is what creates the app, so this runs only
        // after setUp has started the backend.
        Application app = RuntimeEnvironment.getApplication();
        // guide true shows the guide (the first test asserts it is visible), logFirstHome true
        // lets first_home be logged once more, and an empty myCountry makes the app fill it from
        // the country lookup, as the disconnected result test checks.
        KeyValueStore.INSTANCE.putValue("guide", true);
        KeyValueStore.INSTANCE.putValue("logFirstHome", true);
        KeyValueStore.INSTANCE.putValue("myCountry", "");
        return app;
    }

    MainActivity open(Intent intent) {
        // setup runs create, start and resume in order; the 500 ms that follow let the screen's
        // posted startup work run before any assertion.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = mainController.get();
        Host.run(500);
        return main;
    }

    MainActivity open() {
        return open(new Intent(app(), MainActivity.class));
    }

    /** Los Angeles' server loses its "ip": a server list the app cannot parse. */
    static void variant() throws Exception {
        Path file = Path.of("target/variant-data.json");
        Files.writeString(file, Files.readString(Path.of("stubs/backend/data.json"))
                .replace("\"ip\": \"127.0.0.4\"", "\"at\": \"127.0.0.4\""));
        Host.startBackend(file.toString());
    }

    ActivityMainBindingImpl binding() {
        // The cast to the generated Impl gives access to views such as mboundView4 that the
        // binding interface does not expose.
        return (ActivityMainBindingImpl) main.binding;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String state() {
        return text(main, R.id.stateTxt);
    }

    int flag() {
        // getCreatedFromResId yields the resource the flag drawable was loaded from, so it can be
        // compared with ids such as R.mipmap.us.
        return shadowOf(binding().countryFlag.getDrawable()).getCreatedFromResId();
    }

    /** A city chosen in the server list, handed back as the list does (request 512). */
    void choose(String code, String city) {
        // Only the code and city matter to these tests; both are passed twice as the constructor
        // takes them.
        ServerInfo server = new ServerInfo(code, code, true, false, city, city, false, 0);
        // The server comes back under RESULT_CANCELED and the main screen still takes it, as the
        // label and flag checks that follow show.
        main.onActivityResult(512, Activity.RESULT_CANCELED, new Intent().putExtra("choiceServer", server));
        Host.run(100);
    }

    /** Events logged whose text starts with the name and holds the fragment. */
    static int count(String name, String fragment) {
        int n = 0;
        // Robolectric's ShadowLog keeps every log line, and the analytics library logs each event
        // under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The space after the name keeps join_success from also counting join_success2; with
            // the empty fragment used by count(name), contains is always true, so every event of
            // that name is counted.
            if (item.msg.startsWith("logEvent " + name + " ") && item.msg.contains(fragment)) n++;
        }
        return n;
    }

    static int count(String name) {
        return count(name, "");
    }

    static int beats(String on) {
        // With limit -1 split keeps trailing empty pieces, so pieces minus one equals the matches:
        // a log holding two BEAT lines with on=1 splits into three pieces and gives 2. [^\n]*
        // keeps a match within one request line, and the & after the value stops on=1 from
        // matching on=10.
        return backend.toString().split("BEAT GET /uf_tell/\\?[^\n]*&on=" + on + "&", -1).length - 1;
    }

    /** Pings and the backend answer in real time; the looper takes their answers (and runs on if told). */
    static void await(BooleanSupplier done, boolean timeRuns) {
        // The limit is 30 s of wall-clock time, since the awaited answers come from real sockets
        // rather than the simulated clock.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With timeRuns the clock advances 50 ms per round for code waiting on timers;
            // otherwise only tasks already due run and simulated time stands still.
            if (timeRuns) Host.run(50);
            else shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short real sleep gives the network threads time to answer before the
                // condition is checked again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turning the interrupt into an AssertionError fails the test instead of leaving
                // the loop with an unmet condition.
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the connect picture and waits, in no simulated time, until the servers are pinged. */
    void tapAndPing() {
        // The baseline sums successful pings and failed clicks, so the wait ends on whichever of
        // the two this tap produces.
        int pinged = count("join_success2") + count("connect_click", "fail");
        binding().picIcon.performClick();
        await(() -> count("join_success2") + count("connect_click", "fail") > pinged, false);
    }

    void connect(String code, String city) {
        choose(code, city);
        tapAndPing();
        // Three simulated seconds cover the app's two-second wait plus the engine's half second
        // that the timing test measures.
        Host.run(3000);
        assertEquals("Connected", state());
    }

    IntentForResult nextForResult(Activity activity, Class<?> cls, int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Passing null skips the component check, which the VPN permission request needs because
        // its intent names an action and no component.
        if (cls != null) assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Sets the active network, giving back the one before. */
    static NetworkInfo network(NetworkInfo info) {
        // Returning the previous network lets a test put it back; passing null leaves no active
        // network, which the app reports as "Poor Internet".
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    boolean drawerOpens() {
        binding().menuIcon.performClick();
        // The drawer slides only as computeScroll is called, so twenty 50 ms steps give it one
        // simulated second to open.
        for (int i = 0; i < 20; i++) {
            Host.run(50);
            binding().drawerLayout.computeScroll(); // the slide's step of each drawn frame
        }
        return binding().drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void mainScreenShowsServerGuideVersionAdAndNoticesAndOpensTheDrawerAfterTheGuide() {
        app();
        // The launcher intent sends the app through LoadingActivity, which fetches the notice and
        // update before moving on.
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // runUntilStarted returns the intent the loading screen started, and open builds the main
        // screen from it so its extras come along.
        Intent mainIntent = Host.runUntilStarted(MainActivity.class, 20_000);
        // The main looper runs faster than the backend answers: wait for the notice and the update.
        Host.runUntil(() -> AlertHolder.coloAlert != null && AlertHolder.updateAlert != null, 20_000);
        open(mainIntent);
        // Before any city is chosen the label reads "Fast Server" with the auto flag.
        assertEquals("Fast Server", binding().mboundView4.getText().toString());
        assertEquals(R.mipmap.auto, flag());
        assertEquals(View.VISIBLE, main.findViewById(R.id.guideView).getVisibility());
        assertEquals("1.0.0", text(main, R.id.versionText));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof HomeAdmobNatAdFragment);
        Host.runUntilStarted(AlertActivity.class, 100); // the colo notice the loading screen holds
        assertEquals(1, count("first_home"));
        assertEquals(1, count("first_show"));
        // The drawer stays shut while the guide shows.
        assertFalse(drawerOpens());

        binding().picIcon.performClick(); // the update alert the loading screen holds, shown once
        Host.runUntilStarted(AlertActivity.class, 100);
        // With no network the next tap stops at "Poor Internet" without connecting, yet it still
        // counts as the first attempt that ends the guide.
        NetworkInfo network = network(null);
        binding().picIcon.performClick(); // the first attempt ends the guide
        assertEquals("Poor Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.guideView).getVisibility());
        assertTrue(drawerOpens());
        // The earlier network is restored so later taps can reach the servers.
        network(network);

        // A known code gets its own flag; the unknown code XX falls back to R.mipmap.unknown.
        choose("US", "1");
        assertEquals("US", binding().mboundView4.getText().toString());
        assertEquals(R.mipmap.us, flag());
        choose("XX", "99");
        assertEquals(R.mipmap.unknown, flag());

        // A second main screen keeps the guide hidden and logs neither first_home nor first_show
        // again.
        open(new Intent(main, MainActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.guideView).getVisibility());
        assertEquals(1, count("first_home"));
        assertEquals(1, count("first_show"));
        // a layout bound before its view model is set shows the unknown flag
        ActivityMainBinding bare = DataBindingUtil.inflate(main.getLayoutInflater(), R.layout.activity_main, null, false);
        bare.executePendingBindings();
        assertEquals(R.mipmap.unknown, shadowOf(bare.countryFlag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mainScreenRotationKeepsOneHomeAdAndALateAdFailureAfterItIsGoneIsHarmless() {
        open();
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        mainController.recreate();
        FragmentManager fragments = mainController.get().getSupportFragmentManager();
        // Exactly one home ad fragment afterwards shows that the restored fragment was not added a
        // second time.
        assertEquals(1, fragments.getFragments().stream().filter(f -> f instanceof HomeAdmobNatAdFragment).count());
        HomeAdmobNatAdFragment home = (HomeAdmobNatAdFragment) fragments.findFragmentById(R.id.homeFrameLayout);
        mainController.pause().stop().destroy();
        // The test passes only if an ad error arriving after the screen is destroyed throws
        // nothing.
        home.getAdCallback().onError("late");
    }

    @Test
    public void connectAsksForTheVpnPingsTheDefaultCityAndOpensTheResultConnected() {
        // A non-null prepare intent makes the app request the VPN permission with request code
        // 0x100 (256).
        ShadowVpnService.setPrepareResult(new Intent("android.net.VpnService"));
        open();
        binding().picIcon.performClick();
        IntentForResult ask = nextForResult(main, null, 0x100);
        // Refusing shows the denial toast and logs no join_start, so no attempt begins.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission denied to create a VPN service", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("join_start"));

        // Tapping the new-server label asks for the permission again; granting it starts the
        // attempt with sour=new.
        binding().newServerLabel.performClick();
        ask = nextForResult(main, null, 0x100);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(1, count("join_start", "sour=new"));
        assertEquals(1, count("connect_click", "result=start"));
        // Pinging runs in real time, so the wait uses no simulated time until join_success2
        // appears.
        await(() -> count("join_success2") == 1, false);
        assertTrue(backend.indexOf("CITY GET /v2/00931ed/") >= 0);
        Host.run(100);
        assertEquals("Connecting...", state());
        // The connect picture ignores taps while connecting and takes them again once connected.
        assertFalse(binding().picIcon.isClickable());
        Host.run(3000);

        assertEquals("Connected", state());
        assertTrue(binding().picIcon.isClickable());
        assertEquals("127.0.0.2", MainViewModel.Companion.getBestServer().getIp());
        assertEquals("127.0.0.2", ProfileManager.INSTANCE.getProfile(DataStore.INSTANCE.getProfileId()).getHost());
        assertEquals("127.0.0.2", AppConstants.INSTANCE.getCurrentIp());
        assertEquals("US", AppConstants.INSTANCE.getCurrentIpState());
        assertEquals(1, count("connect_click", "result=success"));
        assertEquals(1, count("Gads_appear1_interstitial", "sour=join"));
        // The result page is started for request 1024 with isConnect true.
        IntentForResult result = nextForResult(main, ResultActivity.class, 1024);
        assertTrue(result.intent.getBooleanExtra("isConnect", false));
    }

    @Test
    public void heartbeatReportsWhileConnectedAndOnceOffWhenStopped() {
        open();
        connect("US", "2");
        // Connecting starts BeatService; Robolectric only records the start, so the test builds
        // the service from that intent and calls create itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BeatService.class.getName(), started.getComponent().getClassName());
        ServiceController<BeatService> beat = Robolectric.buildService(BeatService.class, started).create();
        // One beat with on=1 is awaited while connected.
        await(() -> beats("1") == 1, false);
        binding().picIcon.performClick();
        Host.run(1500);
        // Disconnecting stops the service; destroying it by hand afterwards leads to exactly one
        // on=0 beat.
        assertEquals(BeatService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        beat.destroy();
        await(() -> beats("0") == 1, false);
    }

    @Test
    public void tapWhileConnectedStopsReportsTheSessionAndOpensTheResultDisconnected() {
        open();
        connect("US", "2");
        // The connected result-page start is taken off the queue so the check at the end sees the
        // disconnected one.
        nextForResult(main, ResultActivity.class, 1024);
        binding().picIcon.performClick();
        Host.run(100);
        assertEquals("Disconnecting...", state());
        Host.run(1000);
        assertEquals("Connect", state());
        // The disconnect click carries time=1, and the unjoin event records that the picture was
        // the source.
        assertEquals(1, count("disconnect_click", "time=1"));
        assertEquals(1, count("unjoin", "sour=pic"));
        await(() -> backend.indexOf("\"which\":\"socks\",\"proxy\":\"127.0.0.4\",\"how\":\"choice\",\"fc\":0") >= 0, false);
        assertFalse(nextForResult(main, ResultActivity.class, 1024).intent.getBooleanExtra("isConnect", true));
    }

    @Test
    public void failuresEndStoppedWithTheirEventsReportsAndAlerts() throws Exception {
        variant();
        open();
        NetworkInfo network = network(null);
        // With no network the tap ends at "Poor Internet" and no attempt starts.
        binding().picIcon.performClick();
        assertEquals("Poor Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("join_start"));
        network(network);

        // no servers, none reachable (ping refuses 127.255.255.255), a server list that does not parse
        String[][] cases = {{"SG", "70", "sour=noserver", "\"fc\":1"}, {"JP", "50", "sour=te", "\"fc\":2"}, {"US", "2", "ty=us", "\"fc\":3"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // The index is copied to an effectively final local so the lambda can use it; before
            // case i there are i failures.
            int failed = i;
            choose(c[0], c[1]);
            // Clearing the log makes the report search below see only this attempt.
            backend.setLength(0);
            binding().picIcon.performClick();
            // The failure path waits on timers, so simulated time runs here.
            await(() -> count("join_fail") > failed, true);
            // The country code is the assertion message, naming the case that failed.
            assertEquals(c[0], 1, count("join_fail", c[2]));
            assertEquals("Connect", state());
            assertEquals("Connect Failed", ShadowToast.getTextOfLatestToast());
            await(() -> backend.indexOf(c[3]) >= 0, false);
        }
        choose("CN", "86"); // 1400: the policy alert
        binding().picIcon.performClick();
        // Three earlier cases plus this one make four failures.
        await(() -> count("join_fail") == 4, true);
        Host.runUntilStarted(AlertActivity.class, 100);
        assertEquals(1, count("join_fail", "sour=adm"));
        choose("NL", "60"); // 11121: the update config again, then its alert
        // The log is cleared so a match for "UPDATE GET" proves a fresh update fetch by this
        // attempt.
        backend.setLength(0);
        binding().picIcon.performClick();
        await(() -> count("join_fail") == 5, true);
        Host.runUntilStarted(AlertActivity.class, 100);
        assertTrue(backend.indexOf("UPDATE GET") >= 0);
        assertEquals("New version", AlertHolder.updateAlert.getTitle());
        assertEquals("Connect", state());
    }

    @Test
    public void resultWaitsTwoSecondsThenShowsTheReadyAdAndGivesUpAfterFifteen() throws Exception {
        open();
        choose("CA", "20");
        // The tap time is read from the simulated clock that Host.run advances.
        long tap = SystemClock.uptimeMillis();
        tapAndPing();
        while (count("connect_click", "result=success") == 0 && SystemClock.uptimeMillis() - tap < 5000) Host.run(50);
        // 2 s at least, then the engine's 0.5 s; the ready ad is shown then
        assertTrue(SystemClock.uptimeMillis() - tap >= 2500);
        assertEquals("Connected", state());
        assertEquals(1, count("Gads_appear1_interstitial", "sour=join"));
        binding().picIcon.performClick();
        // The connection is ended so the next tap starts a new attempt.
        Host.run(1500);

        // a backend that takes the call and never answers
        String real = System.getProperty("vpn.backend");
        // Port 0 picks a free loopback port; the socket accepts connections at the system level
        // but never reads or answers, so every request to it hangs.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // The backend address is swapped through the vpn.backend property and put back in
            // finally so later tests reach the real backend.
            System.setProperty("vpn.backend", "127.0.0.1:" + silent.getLocalPort());
            binding().picIcon.performClick();
            // After 13 s the attempt is still connecting; by 16 s the 15 s limit has passed and it
            // ends with one join_fail.
            Host.run(13_000);
            assertEquals("Connecting...", state());
            Host.run(3_000);
            assertEquals(1, count("join_fail"));
            assertEquals("Connect", state());
        } finally {
            System.setProperty("vpn.backend", real);
        }
    }

    @Test
    public void connectWithTheConnectAdUsedUpGoesOnAfterTwoSecondsAndStaysConnected() {
        open();
        // The show count lives in AdManager's static position states, so raising it marks the
        // connect ad as used up and finally resets it for later tests.
        AdManager.positionStates.get(AdManager.AdPosition.Connecting).setShowCount(100);
        try {
            choose("CA", "20");
            tapAndPing();
            Host.run(3000);
            assertEquals("Connected", state());
            Host.run(14_000); // past the 15 s window
            assertEquals("Connected", state());
            assertEquals(0, count("join_fail"));
        } finally {
            AdManager.positionStates.get(AdManager.AdPosition.Connecting).setShowCount(0);
        }
    }

    @Test
    public void resultPageRotationKeepsOneAdFragmentWhosePollEndsWithThePage() {
        app();
        // The result position's ad config must be loaded before the page is built, and loading it
        // needs simulated time to run.
        await(() -> AdManager.INSTANCE.getAdConfig(AdManager.AdPosition.Result) != null, true);
        AdManager.AdPosition.Result.setLoading(true); // a load under way: the fragment polls for it
        ActivityController<ResultActivity> page = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("isConnect", true)).setup();
        page.recreate();
        // After recreate the page holds one fragment, not the restored one plus a new one.
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().size());
        ResultAdmobAdFragment ad = (ResultAdmobAdFragment) page.get().getSupportFragmentManager().getFragments().get(0);
        // The page is destroyed while its fragment is still polling for the load marked as under
        // way.
        page.pause().stop().destroy();
        AdManager.AdPosition.Result.setLoading(false);
        // A load is then finished; after 2.5 s its ad is cached, yet the fragment from the
        // destroyed page has not taken it.
        AdManager.INSTANCE.loadAd(AdManager.AdPosition.Result, null);
        Host.run(2500);
        assertTrue(AdManager.INSTANCE.hasCache(AdManager.AdPosition.Result));
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void resultConnectedShowsTheServerAndItsChangeServerReconnectsWithoutAnUnjoin() {
        open();
        connect("US", "2");
        IntentForResult shown = nextForResult(main, ResultActivity.class, 1024);
        // The page is built from the same intent the main screen started, so it sees the same
        // extras.
        ResultActivity page = Robolectric.buildActivity(ResultActivity.class, shown.intent).setup().get();
        assertEquals("Connected successfully", text(page, R.id.connectStateText));
        assertEquals("Private IP:127.0.0.4", text(page, R.id.ipInfoText));
        assertEquals("United States", text(page, R.id.countryText));
        assertEquals("Los Angeles", text(page, R.id.cityText));
        assertEquals(View.VISIBLE, page.findViewById(R.id.infoConnectGroup).getVisibility());
        // The page finishes only after two back presses, and closing it logs outcomePage_close
        // with result=join.
        page.onBackPressed();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(1, count("outcomePage_close", "result=join"));

        page = Robolectric.buildActivity(ResultActivity.class, shown.intent).setup().get();
        // Change server opens the server list with request code 200.
        page.findViewById(R.id.toServerText).performClick();
        IntentForResult list = nextForResult(page, ServersActivity.class, 200);
        // Toronto (CA, city 20) is returned from the list as the new choice.
        ServerInfo toronto = new ServerInfo("CA", "CA", true, false, "20", "20", false, 0);
        shadowOf(page).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("choiceServer", toronto));
        // The page finishes at once with from=outcome_join in its result.
        assertTrue(page.isFinishing());
        assertEquals("outcome_join", shadowOf(page).getResultIntent().getStringExtra("from"));
        // The page's result is handed to the main screen as the answer to request 1024, as the
        // system would deliver it.
        shadowOf(main).receiveResult(shown.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Host.run(1000);
        // A second ping confirms the reconnect, which lands on 127.0.0.6.
        await(() -> count("join_success2") == 2, false);
        Host.run(3000);
        assertEquals("Connected", state());
        assertEquals("127.0.0.6", MainViewModel.Companion.getBestServer().getIp());
        assertEquals(1, count("join_start", "sour=outcome_join"));
        // Switching servers logs a disconnect click but no unjoin.
        assertEquals(1, count("disconnect_click"));
        assertEquals(0, count("unjoin"));
    }

    @Test
    public void resultDisconnectedShowsTheCountryAndItsConnectConnectsAgain() {
        open();
        connect("US", "2");
        // the connected result page covers the main screen, back shows it again: it preloads its ads
        ActivityController<ResultActivity> connected =
                Robolectric.buildActivity(ResultActivity.class, nextForResult(main, ResultActivity.class, 1024).intent).setup();
        mainController.pause().stop();
        connected.get().onBackPressed();
        mainController.restart().start().resume();
        connected.pause().stop().destroy();
        Host.run(500);
        // Tapping the connected picture disconnects, and after 1.5 s the result page is started
        // again, now disconnected.
        binding().picIcon.performClick();
        Host.run(1500);
        IntentForResult shown = nextForResult(main, ResultActivity.class, 1024);
        ResultActivity page = Robolectric.buildActivity(ResultActivity.class, shown.intent).setup().get();
        assertEquals("Disconnected", text(page, R.id.connectStateText));
        assertEquals("United States", text(page, R.id.countryText)); // myCountryBypassIp, from the country lookup
        // The country lookup stores the device locale's country in myCountry, which app() had left
        // empty.
        assertEquals(Locale.getDefault().getCountry(), KeyValueStore.INSTANCE.getValue("myCountry", ""));
        assertEquals(View.GONE, page.findViewById(R.id.ipInfoText).getVisibility());
        assertEquals(1, count("Gads_appear1_interstitial", "sour=unjoin"));

        // On the disconnected page this control finishes the page with RESULT_OK and
        // from=outcome_unjoin instead of opening the server list.
        page.findViewById(R.id.toServerText).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("outcome_unjoin", shadowOf(page).getResultIntent().getStringExtra("from"));
        shadowOf(main).receiveResult(shown.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Host.run(100);
        assertEquals("Disconnecting...", state());
        Host.run(1500);
        // The main screen reconnects from that result and logs join_start with
        // sour=outcome_unjoin.
        await(() -> count("join_success2") == 2, false);
        Host.run(3000);
        assertEquals("Connected", state());
        assertEquals(1, count("join_start", "sour=outcome_unjoin"));
    }
}
