package app.main.task

import ad.AdManager
import com.free.vpn.fast.speed.proxy.main.MainViewModel
import kotlinx.coroutines.delay
import vpn.VpnController
import vpn.state.ConnectionState

class DisconnectCoroutine(private val model: MainViewModel,private  val action: (() -> Unit)?) {
    suspend fun run(){
        //disconnect
        AdManager.loadAd(AdManager.AdPosition.Result,null);
        model.resultReady = 2;
        model.showLoading();
        model.updateVpnState(ConnectionState.Stopping);
        // The one-second pause keeps the Stopping state visible before the VPN stops.
        delay(1000);
        VpnController.stop();
        delay(300);
        // Runs about 1.3 seconds after start, only when non-null.
        action?.invoke();
    }
}
