/*
 * Runs the alerts the app shows through AlertActivity, checking each dialog's texts, icon and
 * buttons and the intents they start. These are the notice fetched at start, the update alert of
 * each type and the policy alert after a failed connect, plus the side-menu items. Under
 * Robolectric an alert exists only as a started intent, so nextAlert builds AlertActivity from the
 * next such intent and returns its dialog fragment. nextStarted pops the application's queue of
 * started activities, and drainStarted empties it so a check sees only what the step under test
 * started. reset clears the static alert holders, the view-model state, the loading screen's mark
 * and the guide flag before each test.
 */
package com.free.vpn.fast.speed.proxy.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;


import com.free.vpn.fast.speed.proxy.R;
import com.free.vpn.fast.speed.proxy.databinding.ActivityMainBindingImpl;
import com.free.vpn.fast.speed.proxy.databinding.DialogBindingImpl;
import com.free.vpn.fast.speed.proxy.loading.LoadingActivity;
import com.free.vpn.fast.speed.proxy.main.MainActivity;
import com.free.vpn.fast.speed.proxy.main.MainViewModel;
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity;
import com.free.vpn.fast.speed.proxy.view.textpage.TextPageActivity;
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
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import app.ads.config.AlertHolder;
import app.ads.config.UpdateConfigCallback;
import app.network.KeyValueStore;
import app.servers.unlock.info.ServerInfo;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class AlertsAndMenuTest {
    @BeforeClass
    public static void backend() throws Exception {
        // One backend serves the class; startApp restarts it with the data file a test needs.
        Host.startBackend("stubs/backend/data.json");
    }

    @Before
    public void reset() {
        // With the mark empty, each startApp goes through the loading screen's fetches again.
        ServersActivity.Companion.setLastServerJson("");
        AlertHolder.coloAlert = null;
        AlertHolder.updateAlert = null;
        AlertHolder.alertShown = false;
        MainViewModel.Companion.setState(BaseService.State.Idle);
        // With the guide off, the menu items and the connect picture are not held back by it.
        KeyValueStore.INSTANCE.putValue("guide", false);
    }

    @After
    public void releaseWorkManager() {
        Host.endTest();
    }

    /** Launcher start through the loading screen (which fetches update and notice) to the main screen. */
    private static MainActivity startApp(String data) throws Exception {
        Host.startBackend(data);
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent main = Host.runUntilStarted(MainActivity.class, 20_000);
        // The main looper runs faster than the backend answers: wait for the update and notice.
        Host.runUntil(() -> AlertHolder.updateAlert != null && AlertHolder.coloAlert != null, 20_000);
        // The main screen is built from the intent the loading screen started.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The next alert the app starts, as AlertActivity shows it. */
    private static AlertDialogFragment nextAlert() {
        // Up to 5 s of simulated time is run until an AlertActivity intent is started.
        Intent alert = Host.runUntilStarted(AlertActivity.class, 5_000);
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
        // The dialog is looked up by the tag AlertActivity gives it.
        return (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertBaseDialogFragment");
    }

    private static DialogBindingImpl view(AlertDialogFragment alert) {
        return (DialogBindingImpl) alert.databinding;
    }

    private static void tapConnect(MainActivity main) {
        ((ActivityMainBindingImpl) main.binding).picIcon.performClick();
        // 100 ms lets the click's posted work, such as starting an alert, run.
        Host.run(100);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drainStarted() {
        while (nextStarted() != null) ;
    }

    @Test
    public void coloNoticeOnStartOpensTheBrowserOrToasts() throws Exception {
        MainActivity main = startApp("stubs/backend/data.json");
        AlertDialogFragment notice = nextAlert();
        assertEquals("Notice", view(notice).titleText.getText().toString());
        assertEquals("Read more", view(notice).mboundView5.getText().toString());
        assertEquals(R.mipmap.pc_notice, shadowOf(view(notice).iconImg.getDrawable()).getCreatedFromResId());
        // mboundView2 is the close image, and tapping it finishes the alert activity.
        view(notice).mboundView2.performClick();
        assertTrue("close image", notice.requireActivity().isFinishing());

        // Each new main screen here starts the notice again.
        Robolectric.buildActivity(MainActivity.class).setup();
        notice = nextAlert();
        // While nothing resolves the notice link, the button only shows a toast and closes.
        view(notice).mboundView5.performClick();
        assertEquals("Browser connection failed", ShadowToast.getTextOfLatestToast());
        assertTrue(notice.requireActivity().isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        notice = nextAlert();
        drainStarted();
        // Once a browser is registered for the notice link, the button starts a chooser wrapping a
        // VIEW intent for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1/notice")),
                ShadowResolveInfo.newResolveInfo("Browser", "org.browser", "org.browser.Main"));
        view(notice).mboundView5.performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://127.0.0.1/notice", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void updateType2ShowsOnceBeforeAConnectAndRates() throws Exception {
        MainActivity main = startApp("stubs/backend/data.json");
        // Emptying the queue first means the next start after the tap is the update alert.
        drainStarted();
        tapConnect(main);
        AlertDialogFragment update = nextAlert();
        assertEquals("New version", view(update).titleText.getText().toString());
        assertEquals("Version 1.0.1 is out with faster servers.", view(update).contentText.getText().toString());
        assertEquals("Update", view(update).mboundView5.getText().toString());
        assertEquals(R.mipmap.pc_upgrade, shadowOf(view(update).iconImg.getDrawable()).getCreatedFromResId());
        // The update button opens the app's store page and closes the alert.
        view(update).mboundView5.performClick();
        assertEquals("market://details?id=com.free.vpn.fast.speed.proxy", nextStarted().getDataString());
        assertTrue(update.requireActivity().isFinishing());

        // The update alert is not shown again: the next start is the VPN permission intent, which
        // has no component.
        tapConnect(main);
        Intent next = nextStarted();
        assertTrue("connects: VPN permission asked, no alert", next.getComponent() == null);
    }

    @Test
    public void updateType3CannotBeCancelledStaysOpenAndComesBack() throws Exception {
        Path data = Path.of("target/data-vorschlag-1.json");
        // A copy of the data file with vorschlag set to -1 gives the update alert that cannot be
        // closed.
        Files.writeString(data, Files.readString(Path.of("stubs/backend/data.json")).replace("\"vorschlag\": 1", "\"vorschlag\": -1"));
        MainActivity main;
        try {
            main = startApp(data.toString());
        } finally {
            Host.startBackend("stubs/backend/data.json");
        }
        drainStarted();
        tapConnect(main);
        AlertDialogFragment update = nextAlert();
        // The dialog cannot be cancelled and has no close image.
        assertFalse(shadowOf(update.getDialog()).isCancelable());
        assertEquals(View.GONE, view(update).mboundView2.getVisibility());
        view(update).mboundView5.performClick();
        assertEquals("market://details?id=com.free.vpn.fast.speed.proxy", nextStarted().getDataString());
        // Pressing update opens the store page but leaves the dialog showing and its activity
        // running.
        assertTrue(update.getDialog().isShowing());
        assertFalse(update.requireActivity().isFinishing());

        tapConnect(main);
        // The next connect tap shows the alert again.
        assertEquals(AlertActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void policyAlertOn1400HasNoIconAndOkCloses() throws Exception {
        // Built without the loading screen, no update or notice alert is held, so the tap below
        // only tries to connect.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(500);
        ((ActivityMainBindingImpl) main.binding).choiceServerView.performClick();
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        ServerInfo china = new ServerInfo("China - Shanghai", "CN", false, false, "086", "Shanghai", false, 4);
        // The server list returns the Shanghai server, which the main screen takes even under
        // RESULT_CANCELED.
        shadowOf(main).receiveResult(list, Activity.RESULT_CANCELED, new Intent().putExtra("choiceServer", china));
        drainStarted();
        tapConnect(main);
        // The next start is the VPN permission request; granting it starts the attempt, whose
        // failure after 3 s starts the policy alert.
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, null);
        Host.run(3000);
        ActivityController<AlertActivity> shown =
                Robolectric.buildActivity(AlertActivity.class, Host.runUntilStarted(AlertActivity.class, 5_000)).setup();
        shown.recreate(); // a rotation keeps the one dialog and its info
        Host.run(100);
        assertFalse(shown.get().isFinishing());
        assertEquals(1, shown.get().getSupportFragmentManager().getFragments().size());
        AlertDialogFragment policy = (AlertDialogFragment) shown.get().getSupportFragmentManager().findFragmentByTag("AlertBaseDialogFragment");
        assertEquals("Connect Failed", view(policy).titleText.getText().toString());
        assertEquals(View.GONE, view(policy).iconImg.getVisibility());
        view(policy).mboundView5.performClick();
        assertTrue(policy.requireActivity().isFinishing());

        // With nothing pending AlertActivity finishes at once.
        java.lang.reflect.Field pending = AlertActivity.class.getDeclaredField("pendingAlertInfo");
        pending.setAccessible(true);
        pending.set(null, null);
        assertTrue(Robolectric.buildActivity(AlertActivity.class).setup().get().isFinishing());
    }

    @Test
    public void vorschlagGivesTheUpdateAlertType() {
        // Each answer is paired with its expected alert type: 1 gives type 2, -1 gives type 3, and
        // 0 leaves no update alert.
        String[] answers = {"1", "-1", "0"};
        Integer[] types = {2, 3, null};
        for (int i = 0; i < answers.length; i++) {
            AlertHolder.updateAlert = null;
            // The callback's argument is a Kotlin function, so the lambda returns Unit.INSTANCE.
            new UpdateConfigCallback(() -> kotlin.Unit.INSTANCE)
                    .onSuccess("{\"io\":{\"vorschlag\":" + answers[i] + ",\"titel\":\"T\",\"info\":\"I\"}}");
            assertEquals(types[i], AlertHolder.updateAlert == null ? null : AlertHolder.updateAlert.getType());
        }
    }

    @Test
    public void menuRatesAndOpensTermsAndPrivacyUnlessTheGuideShows() {
        // With the guide showing, all three menu items start nothing.
        KeyValueStore.INSTANCE.putValue("guide", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainStarted();
        int[] items = {R.id.rateLayout, R.id.termLayout, R.id.privacyLayout};
        for (int id : items) main.findViewById(id).performClick();
        assertNull(nextStarted());

        KeyValueStore.INSTANCE.putValue("guide", false);
        main.findViewById(R.id.rateLayout).performClick();
        assertEquals("market://details?id=com.free.vpn.fast.speed.proxy", nextStarted().getDataString());
        String[] heads = {"Terms of Servers", "Privacy Policy"};
        for (int i = 0; i < 2; i++) {
            main.findViewById(items[i + 1]).performClick();
            Intent page = nextStarted();
            // Terms and privacy open a text page whose body travels in the pageBody extra and
            // holds no '<'.
            String body = page.getStringExtra("pageBody");
            assertTrue(body.startsWith(i == 0 ? "Terms of Service" : "Privacy Policy") && !body.contains("<"));
            TextPageActivity shown = Robolectric.buildActivity(TextPageActivity.class, page).setup().get();
            assertEquals(heads[i], ((TextView) shown.findViewById(R.id.pageHeadText)).getText().toString());
        }

        // No store app: the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.free.vpn.fast.speed.proxy";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), ShadowResolveInfo.newResolveInfo("Browser", "org.browser", "org.browser.Main"));
        main.findViewById(R.id.rateLayout).performClick();
        assertEquals(web, nextStarted().getDataString());
    }
}
