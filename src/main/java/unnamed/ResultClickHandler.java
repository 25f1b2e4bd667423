/*
 * Handles the two buttons on the result screen, with the action chosen by mode. Mode 0 logs
 * outcomePage_join_change and opens the server list for a result. Mode 1 logs
 * outcomePage_unjoin_protect, returns RESULT_OK and closes the screen. Any other mode throws a
 * NullPointerException. The target must be a ResultActivity, and
 * AnalyticsReporter.firebaseAnalytics must be set before a click, or the handler throws before any
 * navigation happens.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.free.vpn.fast.speed.proxy.main.MainViewModel;
import com.free.vpn.fast.speed.proxy.view.result.ResultActivity;
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.AnalyticsLogger;
import app.analytics.AnalyticsReporter;

import kotlin.jvm.internal.Intrinsics;

public final class ResultClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ResultClickHandler(final int mode, final Object target) {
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
            label:
            {
                // the event is not logged once if the jump-home flag is set
                if (Intrinsics.areEqual("outcomePage_unjoin_protect", "Home")) {
                    if (AnalyticsLogger.jumpedHome) {
                        AnalyticsLogger.jumpedHome = Boolean.FALSE;
                        break label;
                    }
                }
                final FirebaseAnalytics f = AnalyticsReporter.firebaseAnalytics;
                if (f == null) {
                    // Kotlin's helper always throws, and the throw null after it only satisfies
                    // the compiler's flow analysis.
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    throw null;
                }
                f.logEvent("outcomePage_unjoin_protect", null);
            }
            final ResultActivity resultActivity = (ResultActivity) this.target;
            final Intent intent = new Intent();
            intent.putExtra("from", "outcome_unjoin");
            // The "from" extra marks this result as coming from the unjoin path.
            resultActivity.setResult(Activity.RESULT_OK, intent);
            resultActivity.finish();
            return;
        }
        label2:
        {
            if ("outcomePage_join_change".length() != 0) {
                if (Intrinsics.areEqual("outcomePage_join_change", "Home")) {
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
                f.logEvent("outcomePage_join_change", null);
            }
        }
        final ResultActivity resultActivity = (ResultActivity) this.target;
        // Starts the server list with the currently selected server, expecting a result under the
        // server list request code.
        final Intent intent = ServersActivity.Companion.newIntent(resultActivity, MainViewModel.Companion.getCurrentServer());
        // The request code is taken from the activity itself, so the reply from the server list
        // can be matched against the same code.
        resultActivity.startActivityForResult(intent, resultActivity.getREQUEST_CODE_SERVER_LIST());
    }
}
