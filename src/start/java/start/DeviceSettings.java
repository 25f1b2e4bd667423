package start;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The emulated device's settings: like a device, it has an android_id, and Settings.System hands
 * that key (moved to Settings.Secure) to Secure. Robolectric's own store has none.
 */
@Implements(value = Settings.System.class)
public class DeviceSettings extends ShadowSettings.ShadowSystem {
    public static final String ANDROID_ID = "9774d56d682e549c";

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        if (Settings.Secure.ANDROID_ID.equals(name)) {
            String id = Settings.Secure.getString(resolver, name);
            return id != null ? id : ANDROID_ID;
        }
        return ShadowSettings.ShadowSystem.getStringForUser(resolver, name, userHandle);
    }
}
