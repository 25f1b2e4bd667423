/*
 * Declares the base binding for a native ad layout; its constructor receives the action button,
 * container, content and title texts, icon and rating bar, and passes the component, root and
 * local field count to ViewDataBinding.
 */
package com.free.vpn.fast.speed.proxy.databinding;

public abstract class FragmentHomeAdmobNatBinding extends androidx.databinding.ViewDataBinding {

    /**
     * initialize constructor
     */
    public FragmentHomeAdmobNatBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.Button adActionBtn
        , androidx.constraintlayout.widget.ConstraintLayout adLayout
        , android.widget.TextView contentText
        , android.widget.ImageView iconImg
        , android.widget.RatingBar ratingBar
        , android.widget.TextView titleText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
