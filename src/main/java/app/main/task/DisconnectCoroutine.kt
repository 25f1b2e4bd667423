/*
 * Disconnects in a fixed order: requests the result ad, puts the view model into a loading
 * Stopping state, stops the service, then calls the optional action.
 */
package app.main.task

import ads.preload.AdManager
import com.free.vpn.fast.speed.proxy.main.MainViewModel
import kotlinx.coroutines.delay
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

class DisconnectCoroutine(private val model: MainViewModel,private  val action: (() -> Unit)?) {
    suspend fun run(){
        //disconnect
        AdManager.loadAd(AdManager.AdPosition.Result,null);
        model.resultStage = 2;
        model.showLoading();
        model.updateVpnState(BaseService.State.Stopping);
        delay(1000);
        Core.stopService();
        delay(300);
        action?.invoke();
    }
}
