package com.free.vpn.fast.speed.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import ads.preload.AdConfigCallback;
import ads.preload.AdManager;
import app.ads.config.AlertHolder;
import app.ads.config.ColoConfigCallback;
import app.ads.config.UpdateConfigCallback;
import app.ads.data.ApiConfig;
import app.ads.data.AppConstants;
import app.loading.ServerListCallback;
import app.main.task.ResultCallback;
import app.net.http.NetClient;
import app.net.http.ApiResponse;
import app.net.http.ApiResponseListener;
import app.network.ApiClient;
import app.network.CountryCallback;
import app.network.KeyValueStore;
import app.servers.unlock.info.ServerInfo;
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity;

import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuationKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;

/** Each request of the app answered by the backend stand-in (stubs/backend/data.json) and read by its callback. */
@RunWith(RobolectricTestRunner.class)
public class BackendExchangeTest {
    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend("stubs/backend/data.json");
    }

    @After
    public void workManager() {
        Host.endTest();
    }

    static void await(BooleanSupplier done) {
        assertTrue(Host.runUntil(done, 20_000));
    }

    /**
     * A one-element array so lambdas and the listener can write it.
     */
    static final boolean[] done = new boolean[1];

    static Unit finish() {
        done[0] = true;
        return Unit.INSTANCE;
    }

    /** Ends the wait when the answer arrives. */
    static final ApiResponseListener finishOnSuccess = new ApiResponseListener() {
        @Override
        public void onSuccess(String info) {
            finish();
        }

        @Override
        public void onError(int code, int subCode, String message, String data) {
        }
    };

    @Test
    public void adConfig() {
        // Waits for the config that start caches, then empties the config so Home's group is set
        // only by this request's answer.
        await(() -> KeyValueStore.INSTANCE.getValue("adConfigCache", "").contains("0000000000000000"));
        AdManager.INSTANCE.parseConfig("{}");
        NetClient.INSTANCE.get(ApiConfig.INSTANCE.getUrlV2Zero(), "1o", "", new AdConfigCallback(), true);
        await(() -> AdManager.INSTANCE.getAdConfig(AdManager.AdPosition.Home) != null);
        assertEquals("ca-app-pub-0000000000000000/0000000301",
                AdManager.INSTANCE.getAdConfig(AdManager.AdPosition.Home).getAdSources().get(0).getAdUnitId());
    }

    @Test
    public void updateConfig() {
        done[0] = false;
        // Cleared first, so the alert read below comes from this answer.
        AlertHolder.updateAlert = null;
        NetClient.INSTANCE.request(ApiConfig.INSTANCE.getUrlV2Zero(), "05", "", new UpdateConfigCallback(BackendExchangeTest::finish));
        await(() -> done[0]);
        assertEquals("New version 2", AlertHolder.updateAlert.getTitle() + " " + AlertHolder.updateAlert.getType());
    }

    @Test
    public void coloConfig() {
        done[0] = false;
        AlertHolder.coloAlert = null;
        // This request adds "&t=1" to its query; its answer sets the colo alert's title and URL.
        NetClient.INSTANCE.request(ApiConfig.INSTANCE.getUrlV2Zero(), "0c", "&t=1", new ColoConfigCallback(BackendExchangeTest::finish));
        await(() -> done[0]);
        assertEquals("Notice https://127.0.0.1/notice", AlertHolder.coloAlert.getTitle() + " " + AlertHolder.coloAlert.getUrl());
    }

    @Test
    public void country() {
        done[0] = false;
        // Cleared so the name read below comes from this answer, which also stores the bypass
        // country name.
        AppConstants.INSTANCE.setCountryName("");
        NetClient.INSTANCE.post(ApiConfig.INSTANCE.getConfigUrl(), "", "", new CountryCallback(finishOnSuccess), "", true, true);
        await(() -> done[0]);
        assertEquals("US United States", AppConstants.INSTANCE.getCountryCode() + " " + AppConstants.INSTANCE.getCountryName());
        assertEquals("United States", KeyValueStore.INSTANCE.getValue("myCountryBypassIp", ""));
    }

    @Test
    public void serverList() {
        done[0] = false;
        // Emptied first, so the count of 11 is the default entry plus the ten cities of the data.
        ServersActivity.Companion.getServers().clear();
        NetClient.INSTANCE.request(ApiConfig.INSTANCE.getUrlV2ZeroOne(), "", "", new ServerListCallback(BackendExchangeTest::finish));
        await(() -> done[0]);
        // the default entry first, then the data's ten cities
        assertEquals(11, ServersActivity.Companion.getServers().size());
        assertTrue(ServersActivity.Companion.getServers().stream().anyMatch(
                (ServerInfo s) -> s.getCityName().equals("Shanghai") && s.getCode().equals("CN") && s.getCityCode().equals("086")));
    }

    @Test
    public void reportAnswerReachesTheListener() {
        done[0] = false;
        ApiClient.INSTANCE.sendRequest("{}", finishOnSuccess);
        await(() -> done[0]);
    }

    @Test
    public void cityServersWithAnErrorCode() {
        String url = ApiConfig.INSTANCE.getUrlV2() + "00086ed/";
        // Turns the callback request into a Deferred on the main dispatcher: ResultCallback
        // receives the continuation, and the wait ends once the deferred is completed.
        Deferred<ApiResponse> answer = BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, cont) -> CancellableContinuationKt.<ApiResponse>suspendCancellableCoroutine(c -> {
                    NetClient.INSTANCE.request(url, "", "", new ResultCallback(c));
                    return Unit.INSTANCE;
                }, cont));
        await(answer::isCompleted);
        assertEquals(1400, answer.getCompleted().getCode());
    }
}
