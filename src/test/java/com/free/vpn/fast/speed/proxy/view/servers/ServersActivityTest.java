package com.free.vpn.fast.speed.proxy.view.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;


import com.free.vpn.fast.speed.proxy.R;
import com.free.vpn.fast.speed.proxy.databinding.ActivityMainBindingImpl;
import com.free.vpn.fast.speed.proxy.main.MainActivity;
import com.free.vpn.fast.speed.proxy.main.MainViewModel;
import com.github.shadowsocks.bg.BaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.network.KeyValueStore;
import app.servers.unlock.info.ServerInfo;
import app.servers.unlock.info.ServerInfoUtils;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class ServersActivityTest {
    private static final ServersActivity.Companion LIST = ServersActivity.Companion;
    private MainActivity main;
    private ShadowActivity.IntentForResult opened;

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend("stubs/backend/data.json");
    }

    @Before
    public void reset() {
        LIST.setLastServerJson("");
        LIST.getServers().clear();
        ServerInfoUtils.unlockedServers.clear();
        MainViewModel.Companion.setState(BaseService.State.Idle);
        KeyValueStore.INSTANCE.putValue("guide", false);
    }

    @After
    public void releaseWorkManager() {
        Host.endTest();
    }

    /** Opens the list as the main screen's server button does, and lets it load. */
    private ServersActivity openList() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(500);
        ((ActivityMainBindingImpl) main.binding).choiceServerView.performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(512, opened.requestCode);
        ServersActivity list = Robolectric.buildActivity(ServersActivity.class, opened.intent).setup().get();
        // The main looper runs faster than the backend answers: wait for the list.
        Host.runUntil(() -> !LIST.getLastServerJson().isEmpty(), 20_000);
        Host.run(2000);
        list.databinding.serverList.layout(0, 0, 1080, 5000);
        return list;
    }

    private static void tapRow(ServersActivity list, int i) {
        ListView rows = list.databinding.serverList;
        rows.performItemClick(rows.getChildAt(i), i, i);
    }

    private static List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (ServerInfo s : LIST.getServers()) codes.add(s.getCode() + (s.isLocked() ? "*" : ""));
        return codes;
    }

    private static int flag(ServersActivity list, int i) {
        ImageView img = list.databinding.serverList.getChildAt(i).findViewById(R.id.countryFlagImg);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void listComesOrderedWithFlagsAndTheChoiceGoesBackToTheMainScreen() {
        ServersActivity list = openList();
        assertEquals(List.of("Code Default", "US", "US", "GB*", "CA*", "DE*", "FR*", "JP*", "NL*", "SG*", "CN*"), codes());
        assertEquals(R.mipmap.auto, flag(list, 0));
        assertEquals(R.mipmap.gb, flag(list, 3));
        assertEquals(R.mipmap.unknown, flag(list, 10));
        assertTrue(LIST.getServers().get(0).isChoice());

        tapRow(list, 2);
        assertTrue(LIST.getServers().get(2).isChoice());
        assertFalse(LIST.getServers().get(0).isChoice());
        assertFalse(list.isFinishing());

        list.onBackPressed();
        assertFalse("waits for the Back ad to close", list.isFinishing());
        assertTrue(logged("sour=backHome"));
        Host.run(200);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, shadowOf(list).getResultIntent());
        Host.run(300);
        assertEquals("United States - Los Angeles", ((ActivityMainBindingImpl) main.binding).mboundView4.getText().toString());
    }

    @Test
    public void choosingWhileConnectedClosesWithOkAndTheMainScreenReconnects() {
        ServersActivity list = openList();
        main.mainViewModel.stateChanged(BaseService.State.Connected, null, null);
        Host.run(100);
        tapRow(list, 1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Host.run(500);
        assertEquals("state_list", main.mainViewModel.getServerRepository().getSource());
    }

    @Test
    public void lockedServerUnlocksAfterTheAdAndOkAppliesIt() {
        ServersActivity list = openList();
        tapRow(list, 3);
        assertTrue(logged("logEvent state_list_unlock Bundle[{ty=gb}]"));
        assertEquals(View.VISIBLE, list.databinding.unLockingLayout.getVisibility());
        list.onBackPressed();
        assertFalse(list.isFinishing());

        Host.run(3000);
        assertTrue(logged("sour=unlockState"));
        assertEquals(View.VISIBLE, list.databinding.unLockedLayout.getVisibility());
        assertTrue(LIST.getServers().get(3).isLocked());

        list.findViewById(R.id.okBtn).performClick();
        assertEquals(View.GONE, list.databinding.unLockedLayout.getVisibility());
        assertTrue(LIST.getServers().get(3).isChoice());
        assertFalse(LIST.getServers().get(3).isLocked());
        list.onBackPressed();
        Host.run(200);
        assertTrue(list.isFinishing());
    }

    @Test
    public void refreshReloadsAndFailsWithoutNetworkOrServers() throws Exception {
        ServersActivity list = openList();
        list.findViewById(R.id.refreshImg).performClick();
        list.getSupportFragmentManager().executePendingTransactions();
        assertTrue("loading dialog", list.getLoadingDialog().isAdded());
        assertTrue(Host.runUntil(() -> !list.getLoadingDialog().isAdded(), 20_000));
        assertEquals(11, LIST.getServers().size());

        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(list, 1);
        assertEquals("Poor Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(LIST.getServers().get(1).isChoice());
        shadowOf(cm).setActiveNetworkInfo(network);

        Path data = Path.of("target/data-11122.json");
        Files.writeString(data, Files.readString(Path.of("stubs/backend/data.json")).replaceFirst("\\{", "{\"serverListError\": 11122,"));
        Host.startBackend(data.toString());
        try {
            list.findViewById(R.id.refreshImg).performClick();
            // The restarted backend answers its first request slowly.
            for (int t = 0; t < 60 && LIST.getServers().size() > 1; t++) Host.run(1000);
        } finally {
            Host.startBackend("stubs/backend/data.json");
        }
        assertEquals("No Server", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Code Default"), codes());
        assertTrue(LIST.getServers().get(0).isChoice());
    }

    @Test
    public void serverDataIsParsedOrderedAndUnlocked() {
        String good = "{\"c\":[{\"c\":\"CA&&20&&Toronto\",\"i\":\"Canada - Toronto\"},{\"c\":\"US&&1&&New York\",\"i\":\"US - New York\"}],"
                + "\"cc\":[{\"c\":\"DE&&30&&Frankfurt\",\"i\":\"Germany - Frankfurt\"},{\"c\":\"GB&&10&&London\",\"i\":\"UK - London\"}]}";
        LIST.setServerData(good);
        assertEquals(List.of("Code Default", "US", "GB", "CA*", "DE*"), codes());
        assertEquals("001", LIST.getServers().get(1).getCityCode());
        assertEquals("New York", LIST.getServers().get(1).getCityName());

        // One unlocked before stays unlocked on the next load.
        ServerInfoUtils.unlockedServers.add(LIST.getServers().get(4));
        LIST.setServerData(good);
        assertEquals(List.of("Code Default", "US", "GB", "CA*", "DE"), codes());

        // Entries without a country code are dropped; a missing "cc" adds nothing.
        LIST.setServerData("{\"c\":[{\"i\":\"no code\"},{\"c\":\"JP&&50&&Tokyo\",\"i\":\"Japan - Tokyo\"}]}");
        assertEquals(List.of("Code Default", "JP"), codes());

        LIST.setServerData("not json");
        assertEquals(List.of("Code Default"), codes());
        assertEquals("not json", LIST.getLastServerJson());
        assertNull(LIST.parseServerList(new com.alibaba.fastjson.JSONArray()));
    }
}
