/*
 * Abstract binding for the main screen layout. It holds typed references to the drawer, server
 * chooser, flag image, loading indicator, buttons and frame container, plus two bindable
 * variables, a View and a MainViewModel. The generated subclass pulls the views from the inflated
 * layout and passes them to the constructor, which keeps them as final fields. The subclass also
 * implements setMainViewModel, which marks state dirty and requests a rebind.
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
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.free.vpn.fast.speed.proxy.main.MainViewModel;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @Bindable
  public View mView;

  /**
   * Set through setMainViewModel (BR id 4). Loading state, server name, server flag and every click
   * handler read it.
   */
  @Bindable
  public MainViewModel mMainViewModel;

  @NonNull
  public final View choiceServerView;

  @NonNull
  public final ImageView picIcon;

  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout homeFrameLayout;

  @NonNull
  public final ImageView indicatorView;

  @NonNull
  public final View mainConnectView;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final TextView newServerLabel;

  @NonNull
  public final View topBgView;

  public ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView choiceArrowImg, View choiceServerView, ImageView picIcon,
      LottieAnimationView connectedLottie, ImageView countryFlag, DrawerLayout drawerLayout,
      LottieAnimationView guideView, FrameLayout homeFrameLayout, ImageView indicatorView,
      View mainConnectView, ImageView menuIcon, TextView newServerLabel, View topBgView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.choiceServerView = choiceServerView;
    this.picIcon = picIcon;
    this.countryFlag = countryFlag;
    this.drawerLayout = drawerLayout;
    this.homeFrameLayout = homeFrameLayout;
    this.indicatorView = indicatorView;
    this.mainConnectView = mainConnectView;
    this.menuIcon = menuIcon;
    this.newServerLabel = newServerLabel;
    this.topBgView = topBgView;
  }

  /**
   * The implementation stores the value, sets dirty bit 0x2 and requests a rebind.
   */
  public abstract void setMainViewModel(@Nullable MainViewModel mainViewModel);

  @Nullable
  public MainViewModel getMainViewModel() {
    return mMainViewModel;
  }
}
