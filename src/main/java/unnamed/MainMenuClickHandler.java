/*
 * Handles clicks on main-menu items, with the action chosen by the mode given at construction.
 * Mode 0 opens the app's store listing, mode 1 shows the terms text and mode 2 shows the privacy
 * policy text in a TextPageActivity. Any other mode throws a NullPointerException. Every action
 * runs only when the stored "guide" value is false, and getValue is called with true as its
 * default.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.free.vpn.fast.speed.proxy.R;
import com.free.vpn.fast.speed.proxy.main.MainActivity;
import com.free.vpn.fast.speed.proxy.view.textpage.TextPageActivity;

import app.network.KeyValueStore;

public final class MainMenuClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public MainMenuClickHandler(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        final int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2)
                    throw null;
                if (!KeyValueStore.INSTANCE.getValue("guide", true).booleanValue()) {
                    final MainActivity mainActivity = (MainActivity) this.target;
                    // Html.fromHtml strips the markup from the string resource, and toString turns
                    // the result into the plain text passed as the pageBody extra.
                    final String policyText = Html.fromHtml(mainActivity.getResources().getString(R.string.policy_content)).toString();
                    final Intent intent = new Intent(mainActivity, TextPageActivity.class);
                    intent.putExtra("pageHead", "Privacy Policy");
                    intent.putExtra("pageBody", policyText);
                    mainActivity.startActivity(intent);
                }
            } else if (!KeyValueStore.INSTANCE.getValue("guide", true).booleanValue()) {
                final MainActivity mainActivity = (MainActivity) this.target;
                final String termsText = Html.fromHtml(mainActivity.getResources().getString(R.string.terms_content)).toString();
                final Intent intent = new Intent(mainActivity, TextPageActivity.class);
                intent.putExtra("pageHead", "Terms of Servers");
                intent.putExtra("pageBody", termsText);
                mainActivity.startActivity(intent);
            }
        } else if (!KeyValueStore.INSTANCE.getValue("guide", true).booleanValue()) {
            // The target must be a MainActivity; any other object fails here with a
            // ClassCastException.
            final Activity activity = (MainActivity) this.target;
            // The market scheme asks an installed store app to open this package's listing, and
            // the package name is read from the activity at run time.
            final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
            // NEW_DOCUMENT together with MULTIPLE_TASK opens it in its own task each time.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // no store app installed: open the store page in a browser
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        }
    }
}
