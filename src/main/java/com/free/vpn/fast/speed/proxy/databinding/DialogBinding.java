/*
 * Declares the base binding for an alert dialog layout, holding the content text, title text and
 * icon image views and three bindable variables: a view, an AlertInfo model and the
 * AlertDialogFragment that owns the dialog.
 */
package com.free.vpn.fast.speed.proxy.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class DialogBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.TextView contentText;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.ImageView iconImg;
    // variables
    @androidx.databinding.Bindable
    public android.view.View mDialogView;
    @androidx.databinding.Bindable
    public app.ads.data.AlertInfo mDialogModel;
    @androidx.databinding.Bindable
    public com.free.vpn.fast.speed.proxy.alert.AlertDialogFragment mFragment;
    /**
     * initialize constructor
     */
    public DialogBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.TextView contentText
        , android.widget.TextView titleText
        , android.widget.ImageView iconImg
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentText = contentText;
        this.titleText = titleText;
        this.iconImg = iconImg;
    }

    /**
     * Only the model and the fragment get abstract setters here; the view variable has none and is
     * set only through setVariable in a subclass.
     */
    public abstract void setDialogModel(@Nullable app.ads.data.AlertInfo DialogModel);

    @Nullable
    public app.ads.data.AlertInfo getDialogModel() {
        return mDialogModel;
    }

    public abstract void setFragment(@Nullable com.free.vpn.fast.speed.proxy.alert.AlertDialogFragment Fragment);

    @Nullable
    public com.free.vpn.fast.speed.proxy.alert.AlertDialogFragment getFragment() {
        return mFragment;
    }

}
