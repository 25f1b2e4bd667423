/*
 * Abstract binding type for the loading screen layout; its constructor receives the text, progress
 * bar, container and logo views but passes only the component, root and field count upward.
 */
package com.free.vpn.fast.speed.proxy.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityLoadingBinding extends ViewDataBinding {
  public ActivityLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView animProgressView, ProgressBar loadingAnimBar, LinearLayout loadingLayout,
      ImageView logo) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
