/*
 * Handles two server-list buttons, with the action chosen by mode. Mode 1 logs state_list_reflash
 * and reloads the servers. Mode 0 logs state_list_unlock_ok and then finishes the unlock step. Any
 * other mode throws a NullPointerException. The target must be a ServersActivity, and a null
 * AnalyticsReporter.firebaseAnalytics throws before the list reloads or the layout is hidden.
 */
package unnamed;

import android.view.View;

import com.free.vpn.fast.speed.proxy.R;
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.AnalyticsLogger;
import app.analytics.AnalyticsReporter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ServersClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ServersClickHandler(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        final int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            // the event is not logged once if the jump-home flag is set
            if (Intrinsics.areEqual("state_list_reflash", "Home")) {
                // Even when logging is skipped, the list is still reloaded, so both branches of
                // this mode end in loadServers.
                if (AnalyticsLogger.jumpedHome) {
                    AnalyticsLogger.jumpedHome = Boolean.FALSE;
                    ((ServersActivity) this.target).loadServers();
                    return;
                }
            }
            final FirebaseAnalytics f = AnalyticsReporter.firebaseAnalytics;
            if (f == null) {
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                throw null;
            }
            f.logEvent("state_list_reflash", null);
            ((ServersActivity) this.target).loadServers();
            return;
        }
        label2:
        {
            if (Intrinsics.areEqual("state_list_unlock_ok", "Home")) {
                if (AnalyticsLogger.jumpedHome) {
                    AnalyticsLogger.jumpedHome = Boolean.FALSE;
                    break label2;
                }
            }
            final FirebaseAnalytics f = AnalyticsReporter.firebaseAnalytics;
            if (f == null) {
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                throw null;
            }
            f.logEvent("state_list_unlock_ok", null);
        }
        final ServersActivity serversActivity = (ServersActivity) this.target;
        final View unLockedLayout = serversActivity.findViewById(R.id.unLockedLayout);
        // GONE rather than INVISIBLE, so the unlock layout also gives up its space.
        unLockedLayout.setVisibility(View.GONE);
        // Any pending callback runs after the unlock layout is hidden and before back navigation
        // is unblocked, so it executes while back is still blocked.
        final Function0<Unit> pendingCallback = serversActivity.getPendingCallback();
        if (pendingCallback != null) {
            pendingCallback.invoke();
        }
        // Back is unblocked even when no callback was pending.
        serversActivity.setBackBlocked(false);
    }
}
