/*
 * Runs the ad engine end to end under Robolectric: the test writes its own ad config with the src
 * and sec helpers, and each test checks one stage. The stages run from config parsing and the show
 * and click limits, through the load chain, source timeouts and the cache, to showing interstitial
 * and native ads and the reports the backend receives. Before each test the app's fetched config
 * is waited for and then replaced. Every position's loading flag, cache and counts are reset, so
 * no test sees another's ads or counts. Events records which callbacks a caller gets, by name and
 * in order.
 */
package ads.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;


import ad.callback.AdCallbackAdapter;
import ad.state.InterstitialAdController;
import ad.state.NativeAdController;
import ads.preload.AdManager.AdPosition;
import app.ads.frequency.AdShowRecord;
import app.logdata.AdSourceGroup;
import app.logdata.RankedItem;
import app.network.KeyValueStore;
import com.free.vpn.fast.speed.proxy.R;
import com.free.vpn.fast.speed.proxy.view.result.ResultActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import start.Host;

/** The ad engine over the ad SDK stand-in, where an empty ad unit id fails to load. */
@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {
    /**
     * Builds one ad source as JSON. For example, src(2, "interstitial", "", 1) reads back as rank
     * 2, label interstitial, an empty ad unit id and timeout 1.
     */
    static String src(int rank, String type, String aId, int timeOut) {
        return "{\"adPriority\":" + rank + ",\"type\":\"admob\",\"adType\":\"" + type + "\",\"aId\":\"" + aId + "\",\"timeOut\":" + timeOut + "}";
    }

    /**
     * Wraps sources into one position's group: sNum becomes the group's show cap (getMaxShows),
     * and cNum is 2 for every group.
     */
    static String sec(int sNum, String... sources) {
        return "{\"sNum\":" + sNum + ",\"cNum\":2,\"adSource\":[" + String.join(",", sources) + "]}";
    }

    // One group a position, its show cap 1..5; no "unlock".
    static final String CONFIG = "{\"sNum\":20,\"cNum\":20"
            + ",\"load\":" + sec(1, src(1, "interstitial", "LOAD", 0))
            + ",\"connect\":" + sec(2, src(3, "interstitial", "", 0), src(2, "interstitial", "", 1), src(1, "native", "CON", 0))
            + ",\"home\":" + sec(3, src(1, "native", "A", 0), src(4, "native", "", 0), src(2, "native", "B", 0), src(3, "banner", "X", 0))
            + ",\"mainback\":" + sec(4, src(1, "native", "", 0))
            + ",\"result\":" + sec(5, src(1, "native", "RES", 0)) + "}";

    /**
     * This is the buffer Host fills from the backend's output; config clears it before each test,
     * so awaitReport matches lines logged from then on.
     */
    static final StringBuffer backendLog = Host.backendLog;

    @BeforeClass
    public static void backend() throws Exception {
        // The backend starts once for the class; a later start with the same data file keeps the
        // running server.
        Host.startBackend("stubs/backend/data.json");
    }

    @After
    public void restore() {
        // Robolectric starts the app anew for each test but keeps the WorkManager singleton, so it
        // is let go here.
        Host.endTest();
    }

    @Before
    public void config() {
        // The app's start fetches the backend's config; the test's own replaces it once it is in.
        for (int i = 0; i < 300 && !KeyValueStore.INSTANCE.getValue("adConfigCache", "").contains("0000000000000000"); i++) {
            // The wait is capped at 300 rounds of 100 ms, 30 s of simulated time; if the marker
            // never shows up, the test config is parsed anyway.
            Host.run(100);
        }
        AdManager.INSTANCE.parseConfig(CONFIG);
        // UnLock has no group but is reset too; positionStates needs a record for every position,
        // or the get(p) calls here throw.
        for (AdPosition p : AdPosition.values()) {
            p.setLoading(false);
            AdManager.adCache.get(p).clear();
            AdManager.positionStates.get(p).setShowCount(0);
            AdManager.positionStates.get(p).setClickCount(0);
        }
        // An earlier show still flagged as open would make the next interstitial fail.
        AdManager.isShowing = false;
        backendLog.setLength(0);
    }

    /**
     * Each override records its own name without calling super, so onCacheReady and onFinished
     * appear as themselves rather than being handed on to onLoaded and onError; onError, onClick
     * and preload are not recorded.
     */
    static class Events extends AdCallbackAdapter {
        final List<String> seen = new ArrayList<>();

        @Override public void onLoading() { seen.add("loading"); }
        @Override public void onLoaded() { seen.add("loaded"); }
        @Override public void onCacheReady() { seen.add("cache"); }
        @Override public void onOverLimit() { seen.add("limit"); }
        @Override public void onFinished(String msg) { seen.add("finished"); }
        @Override public void onFailed(String msg) { seen.add("failed"); }
        @Override public void onShown() { seen.add("shown"); }
        @Override public void onClosed() { seen.add("closed"); }
    }

    static String cached(AdPosition p) {
        // Takes the best cached ad out of the cache and answers its ad unit id; when getCachedAd
        // answers null (empty cache or over limit), this call throws.
        return AdUsageManager.INSTANCE.getCachedAd(p).getConfig().getAdUnitId();
    }

    static void awaitReport(String regex) {
        Pattern p = Pattern.compile(regex);
        // Runs the looper in 50 ms steps for at most 20 s of simulated time; each step also
        // sleeps, so the backend can answer in real time from its own process.
        assertTrue("backend log has " + regex, Host.runUntil(() -> p.matcher(backendLog).find(), 20_000));
    }

    @Test
    public void parseConfigFillsTheSixGroupsAndCachesOnlyAWholeConfig() {
        AdPosition[] order = {AdPosition.Loading, AdPosition.Connecting, AdPosition.Home, AdPosition.Back, AdPosition.Result};
        for (int i = 0; i < order.length; i++) {
            // The groups got sNum 1 to 5 in this order, so each position's cap is its index plus
            // one.
            assertEquals(i + 1, AdManager.INSTANCE.getAdConfig(order[i]).getMaxShows());
        }
        assertNull(AdManager.INSTANCE.getAdConfig(AdPosition.UnLock));
        // The top-level sNum of 20 becomes the cap counted over all positions together.
        assertEquals(20, AdManager.adConfig.getMaxShows());
        RankedItem item = AdManager.INSTANCE.getAdConfig(AdPosition.Connecting).getAdSources().get(1);
        // Index 1 of the connect group is the rank-2 interstitial; its empty ad unit id leaves two
        // spaces in the joined text.
        assertEquals("2 interstitial  1", item.getRank() + " " + item.getLabel() + " " + item.getAdUnitId() + " " + item.getTimeoutSeconds());
        List<String> byPriority = new ArrayList<>();
        for (RankedItem r : AdManager.INSTANCE.getAdConfig(AdPosition.Home).getAdSources()) byPriority.add(r.getAdUnitId());
        // Home's sources are ordered by falling priority: ranks 4, 3, 2 and 1 give the ids "", X,
        // B and A.
        assertEquals(List.of("", "X", "B", "A"), byPriority);
        assertEquals(CONFIG, KeyValueStore.INSTANCE.getValue("adConfigCache", ""));
        // A section without sources stops the parse, so the stored text stays the last whole one.
        AdManager.INSTANCE.parseConfig("{\"sNum\":1,\"load\":{\"sNum\":1}}");
        assertEquals(CONFIG, KeyValueStore.INSTANCE.getValue("adConfigCache", ""));
    }

    @Test
    public void limitsCountAllPositionsTheirOwnCapsAndAMissingGroup() {
        AdShowRecord home = AdManager.positionStates.get(AdPosition.Home);
        home.showCount = 3;
        assertFalse(AdManager.INSTANCE.isOverLimit(AdPosition.Home));
        home.showCount = 4;
        // With Home's cap of 3, a count of 3 is still allowed and 4 is over, so the limit is
        // passed only above the cap.
        assertTrue(AdManager.INSTANCE.isOverLimit(AdPosition.Home));
        home.showCount = 0;
        home.clickCount = 3;
        // Clicks are checked on their own: three clicks against the group's cNum of 2 are over,
        // with no shows.
        assertTrue(AdManager.INSTANCE.isOverLimit(AdPosition.Home));
        home.clickCount = 0;
        AdManager.positionStates.get(AdPosition.Result).showCount = 21;
        // 21 shows at Result pass the total cap of 20, and that blocks Home as well.
        assertTrue(AdManager.INSTANCE.isOverLimit(AdPosition.Home));
        AdManager.positionStates.get(AdPosition.Result).showCount = 0;
        assertTrue(AdManager.INSTANCE.isOverLimit(AdPosition.UnLock));
        Events events = new Events();
        AdManager.INSTANCE.loadAd(AdPosition.UnLock, events);
        // UnLock, with no group, is over limit, and loadAd then answers onOverLimit alone, with no
        // loading event.
        assertEquals(List.of("limit"), events.seen);
    }

    @Test
    public void loadWalksTheSourcesByPriorityOneChainAtATime() {
        Events first = new Events(), second = new Events(), third = new Events(), failing = new Events();
        AdManager.INSTANCE.loadAd(AdPosition.Home, first);
        AdManager.INSTANCE.loadAd(AdPosition.Home, second);
        Host.run(300);
        assertEquals(List.of("loaded"), first.seen);
        // The second request meets the Home chain already running and gets only onLoading; only
        // the first caller hears the result, and it gets no onLoading itself.
        assertEquals(List.of("loading"), second.seen);
        AdManager.INSTANCE.loadAd(AdPosition.Home, third);
        // With an ad already cached, a new request is answered with onCacheReady at once, before
        // the looper runs.
        assertEquals(List.of("cache"), third.seen);
        // rank 4 failed, rank 3 has no ad type the loader knows, rank 2 loaded, rank 1 was not tried
        assertEquals("B", cached(AdPosition.Home));
        // Taking the one cached ad leaves the list empty, so the chain stopped at its first
        // success.
        assertTrue(AdManager.adCache.get(AdPosition.Home).isEmpty());
        AdManager.INSTANCE.loadAd(AdPosition.Back, failing);
        Host.run(300);
        // Back's only source has an empty id, which fails to load; the chain ends with onFinished
        // and the loading flag is cleared.
        assertEquals(List.of("finished"), failing.seen);
        assertFalse(AdPosition.Back.isLoading());
    }

    @Implements(InterstitialAd.class)
    public static class SilentInterstitial {
        @Implementation
        protected void loadAd(AdRequest request) {
        }
    }

    @Test
    @Config(shadows = SilentInterstitial.class)
    public void aSourceThatDoesNotAnswerIsLeftAfterItsTimeout() {
        Events events = new Events();
        AdManager.INSTANCE.loadAd(AdPosition.Connecting, events);
        // timeOut 0 waits 10 s, timeOut 1 one second
        Host.run(10_500);
        // Rank 3 (timeOut 0) and rank 2 (timeOut 1) take 10 s and 1 s, 11 s in all, so nothing has
        // arrived at 10.5 s, and by 11.5 s the native rank-1 source has loaded.
        assertTrue(events.seen.isEmpty());
        Host.run(1_000);
        assertEquals(List.of("loaded"), events.seen);
        assertEquals("CON", cached(AdPosition.Connecting));
    }

    @Test
    public void theCacheKeepsAdsByPriorityDropsExpiredOnesAndHandsOutTheBest() {
        for (int rank : new int[]{1, 3, 2}) {
            List<RankedItem> one = new ArrayList<>(List.of(new RankedItem(rank, "admob", "native", "R" + rank, 0)));
            // Each ad goes straight through AdLoader into Result's cache with a one-source group
            // (both caps 9), in the rank order 1, 3, 2, so any rank order in the cache comes from
            // the cache itself.
            AdLoader.INSTANCE.loadAd(AdPosition.Result, new AdSourceGroup(9, 9, one), 0, null);
            Host.run(100);
        }
        // The highest rank is handed out first, from the end of the list, which leaves R1 and R2
        // in that order.
        assertEquals("R3", cached(AdPosition.Result));
        NativeAdController r2 = (NativeAdController) AdManager.adCache.get(AdPosition.Result).get(1);
        // 3,600,001 ms is 1 ms past the one-hour validity, so clearExpired drops R2 before the
        // next ad is handed out.
        r2.setLoadTime(System.currentTimeMillis() - 3_600_001L);
        assertEquals("R1", cached(AdPosition.Result));
        // With R1 taken, the cache is empty and getCachedAd answers null.
        assertNull(AdUsageManager.INSTANCE.getCachedAd(AdPosition.Result));
    }

    @Test
    public void showAndClickCountsAreStoredForTheDayAndTotalledInEvents() {
        AdUsageManager.INSTANCE.recordAdShow(AdPosition.Result);
        AdUsageManager.INSTANCE.recordAdShow(AdPosition.Home);
        AdUsageManager.INSTANCE.recordAdShow(AdPosition.Home);
        AdUsageManager.INSTANCE.recordAdClick(AdPosition.Home);
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        // Totals are summed over all positions: 1 Result show plus 2 Home shows give times=3;
        // logged events are read back from the FirebaseAnalytics log tag.
        assertTrue(events, events.contains("adshow_all Bundle[{times=3}]") && events.contains("adclick_all Bundle[{times=1}]"));
        // A new AdShowRecord reads the stored counts, so the counts were saved and not only held
        // in memory.
        AdShowRecord stored = new AdShowRecord(AdPosition.Home);
        assertEquals(2, stored.showCount);
        assertEquals(1, stored.clickCount);
        // A record of an earlier day starts the counts afresh, when read back and on the next click.
        long yesterday = System.currentTimeMillis() - 86_400_000L;
        stored.setSaveTime(yesterday);
        assertEquals(0, new AdShowRecord(AdPosition.Home).showCount);
        AdShowRecord home = AdManager.positionStates.get(AdPosition.Home);
        home.setSaveTime(yesterday);
        AdUsageManager.INSTANCE.recordAdClick(AdPosition.Home);
        assertEquals(0, home.showCount);
        // A click on a new day sets shows to 0 and clicks to 1, and that is stored as well.
        assertEquals(1, new AdShowRecord(AdPosition.Home).clickCount);
    }

    @Test
    public void oneInterstitialIsShownAtATimeAndReportsGo() {
        AdManager.INSTANCE.loadAd(AdPosition.Loading, null);
        Host.run(100);
        Events shown = new Events(), refused = new Events();
        AdUsageManager.INSTANCE.getCachedAd(AdPosition.Loading).show(shown, RuntimeEnvironment.getApplication(), 0);
        // This second controller is built straight from a RankedItem and shown while the first
        // interstitial is open, so it fails at once.
        new InterstitialAdController(new RankedItem(1, "admob", "interstitial", "LOAD", 0), AdPosition.Back)
                .show(refused, RuntimeEnvironment.getApplication(), 0);
        assertTrue(AdManager.isShowing);
        // Within 100 ms of simulated time the interstitial is shown and closed, which clears
        // isShowing.
        Host.run(100);
        assertFalse(AdManager.isShowing);
        assertEquals(List.of("shown", "closed"), shown.seen);
        assertEquals(List.of("failed"), refused.seen);
        // The show must then reach the backend as a report whose go object holds a base array of
        // the ad unit id, the position name and a number.
        awaitReport("\"go\":\\{[^}]*\"base\":\\[\"LOAD\",\"Loading\",\"\\d+\"]");
    }

    @Test
    public void theResultPageShowsTheLoadedNativeAdAndReportsItsClicks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        // Opening the result page loads and shows Result's native ad from source RES; the test ad
        // SDK fills the title, body, button text and rating checked below.
        ActivityController<ResultActivity> page = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        Host.run(300);
        View ad = page.get().findViewById(R.id.resultAdFrameLayout);
        assertEquals("Test Ad", ((TextView) ad.findViewById(R.id.titleText)).getText().toString());
        assertEquals("A test ad for RES", ((TextView) ad.findViewById(R.id.contentText)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.adActionBtn)).getText().toString());
        assertEquals(4.5f, ((RatingBar) ad.findViewById(R.id.ratingBar)).getRating(), 0f);
        ad.findViewById(R.id.adActionBtn).performClick();
        // Two clicks on the action button and the one show are counted on Result's record.
        ad.findViewById(R.id.adActionBtn).performClick();
        AdShowRecord result = AdManager.positionStates.get(AdPosition.Result);
        assertEquals("1 2", result.showCount + " " + result.clickCount);
        page.pause().stop().destroy();
        // Once the page is taken down, the backend must receive one report with run.appl 0 and one
        // with admis.appl 2.
        awaitReport("\"run\":\\{[^}]*\"appl\":0");
        awaitReport("\"admis\":\\{[^}]*\"appl\":2");
    }
}
