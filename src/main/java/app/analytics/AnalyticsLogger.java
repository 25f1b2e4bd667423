/*
 * Sends named analytics events to Firebase through the shared AnalyticsReporter.firebaseAnalytics
 * instance, which must be set before any event is logged. It also writes IP-related fields on
 * AnalyticsReporter and then refreshes its user properties. Two static flags shared by all callers
 * gate sending. appOpenHandled lets the cold-start open event go out once per process. jumpedHome
 * makes the next "Home" event be dropped once. logIpStateEvent chains the steps in order: it
 * stores the IP state, sends the one-time first-launch event, then sends the app-open event.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.network.KeyValueStore;
import app.util.log.DebugLog;

public class AnalyticsLogger {

    // Set once the cold-start app open event has been sent
    public static Boolean appOpenHandled = false;

    // Set when the app jumped to Home; the next "Home" event is then skipped
    public static Boolean jumpedHome = false;

    /**
     * Only reads the flag; it is cleared only when a "Home" event is actually dropped.
     */
    public static boolean checkJumpLogHome() {
        return jumpedHome;
    }

    /**
     * The first call in a process sends; for example, two calls to logIpStateEvent send
     * "appOpen_coldThen" once.
     */
    private static void logAppOpen(String value) {
        if (!appOpenHandled) {
            appOpenHandled = true;
            sendEvent2Firebase(value);
        }
    }

    /**
     * Empty names are ignored, and one "Home" event after a jump is swallowed while clearing the
     * flag. Unlike sendEvent2Firebase, this method also debug-prints and passes the bundle.
     */
    private static void logEvent(String eventName, Bundle bundle) {
        if (!eventName.equals("")) {
            if ((eventName.equals("Home")) && jumpedHome) {
                jumpedHome = false;
                return;
            }
            DebugLog.print(eventName, "  ", bundle);
            FirebaseAnalytics firebaseAnalytics = AnalyticsReporter.firebaseAnalytics;
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void logIpStateEvent(String value) {
        setIpState(value);
        // The flag persists in KeyValueStore, so the first-launch event is sent once per install
        // rather than once per process.
        if (!KeyValueStore.INSTANCE.getValue("FirstLaunchMan", false)) {
            KeyValueStore.INSTANCE.putValue("FirstLaunchMan", true);
            sendEvent2Firebase("frist_launch_man");
        }
        logAppOpen("appOpen_coldThen");
    }

    public static void logBackHome(Bundle bundle) {
        logEvent("backHome", bundle);
    }

    public static void logGadsAppear1Native(Bundle bundle) {
        logEvent("Gads_appear1_native", bundle);
    }

    public static void logGadsAppear2Native(Bundle bundle) {
        logEvent("Gads_appear2_native", bundle);
    }

    public static void logGetAdminFailed(Bundle bundle) {
        logEvent("getAdmin_failed", bundle);
    }

    public static void logGetAdminSuccess(Bundle bundle) {
        logEvent("getAdmin_success", bundle);
    }

    public static void logValueOpenCold(Bundle bundle) {
        logEvent("value_openCold", bundle);
    }

    /**
     * Applies the same empty-name and Home skipping as logEvent, but sends no parameters.
     */
    private static void sendEvent2Firebase(String firebaseEvent) {
        if (!firebaseEvent.equals("")) {
            if (firebaseEvent.equals("Home") && jumpedHome) {
                jumpedHome = false;
            } else {
                FirebaseAnalytics firebaseAnalytics = AnalyticsReporter.firebaseAnalytics;
                firebaseAnalytics.logEvent(firebaseEvent, null);
            }
        }
    }

    private static void setIpState(String value) {
        AnalyticsReporter reporter = AnalyticsReporter.INSTANCE;
        AnalyticsReporter.ipState = value;
        // "ip_state" is the key IpPollThread polls, so a non-empty value here ends that polling
        // loop.
        KeyValueStore.INSTANCE.putValue("ip_state", AnalyticsReporter.ipState);
        reporter.reportUserProperties();
    }

    public static void setAdsGetIpAndRefresh(String ip, String ipState) {
        AnalyticsReporter reporter = AnalyticsReporter.INSTANCE;
        // Both fields are set before reportUserProperties so the refresh reports them as a pair.
        AnalyticsReporter.adsGetIp = ip;
        AnalyticsReporter.adsGetState = ipState;
        reporter.reportUserProperties();
    }

    public static void setJoinIpAndRefresh(String ip, String ipState) {
        AnalyticsReporter reporter = AnalyticsReporter.INSTANCE;
        AnalyticsReporter.joinIp = ip;
        AnalyticsReporter.joinState = ipState;
        reporter.reportUserProperties();
    }
}
