/*
 * Polls the config URL every 10 seconds until a non-empty "ip_state" appears in KeyValueStore, for
 * example one written by AnalyticsLogger.setIpState.
 */
package app.analytics;

import app.ads.data.ApiConfig;
import app.net.http.NetClient;
import app.network.CountryCallback;
import app.network.KeyValueStore;

/**
 * 轮询ip知道ip状态缓存到本地
 */
public class IpPollThread extends Thread {

    @Override
    public void run() {
        super.run();

        //ip状态未缓存时每隔10秒向服务器请求一次
        while (KeyValueStore.INSTANCE.getValue("ip_state", "").equals("")) {
            try {
                // The sleep comes before each request, so the first request waits 10 seconds. An
                // interrupt skips that round's request but does not end the loop.
                sleep(10000);

                NetClient.INSTANCE.post(ApiConfig.INSTANCE.getConfigUrl(),
                        "", "",
                        new CountryCallback(null),
                        "", true,
                        true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
