/*
 * Abstract binding for the result screen layout. It holds typed references to the ad container,
 * background, back icon and divider, plus the bindable ResultActivity variable. A generated
 * subclass supplies the views and implements setResultPage.
 */
package com.free.vpn.fast.speed.proxy.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.free.vpn.fast.speed.proxy.view.result.ResultActivity;

public abstract class ActivityResultBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final ImageView backIcon;

  @Bindable
  public ResultActivity mResultPage;

  @NonNull
  public final View dividerView;

  /**
   * Of the seven views passed in, only four are kept as fields; the constructor receives the rest
   * without storing them.
   */
  public ActivityResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backIcon, View backgroundView, TextView back, FrameLayout adContainer,
      TextView resultText, View dividerView, ImageView picIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.backgroundView = backgroundView;
    this.backIcon = backIcon;
    this.dividerView = dividerView;
  }

  public abstract void setResultPage(@Nullable ResultActivity resultPage);

  @Nullable
  public ResultActivity getResultPage() {
    return mResultPage;
  }
}
