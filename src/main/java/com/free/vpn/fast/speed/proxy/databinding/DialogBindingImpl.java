/*
 * Binds the alert dialog: it copies the AlertInfo model's title, content and button text into the
 * views, shows or hides two images by the model's type, and routes two clicks to the
 * AlertDialogFragment. Setters record changes as bits in mDirtyFlags (0x1 model, 0x2 fragment) and
 * invalidateAll uses 0x8 for the one-time listener install; executeBindings takes and clears the
 * bits under the lock and updates views only for the bits it finds. The fragment is never shown in
 * a view; it is read at click time, where the close image dismisses the dialog and finishes its
 * activity, and the button runs the model's action first.
 */
package com.free.vpn.fast.speed.proxy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import kotlin.jvm.internal.Intrinsics;

public class DialogBindingImpl extends DialogBinding implements app.view.click.ViewClickListener.ClickCallback {

    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    public final android.widget.Button mboundView5;
    @Nullable
    public final android.view.View.OnClickListener mCallback21;
    @Nullable
    public final android.view.View.OnClickListener mCallback22;
    @NonNull
    public final android.widget.ImageView mboundView2;

    public DialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // No id map is passed: all six views, slots 0 to 5, are found through binding tags in the
        // layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }
    private DialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 2 is the image whose visibility follows the type-3 test and whose click goes to
        // source id 1, so it acts as the close control.
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.contentText.setTag(null);
        this.titleText.setTag(null);
        this.iconImg.setTag(null);
        setRootTag(root);
        // listeners
        mCallback21 = new app.view.click.ViewClickListener(this, 2);
        mCallback22 = new app.view.click.ViewClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ids 2, 1 and 8 are accepted; any other id returns false and changes nothing.
        if (2 == variableId) {
            setDialogModel((app.ads.data.AlertInfo) variable);
        }
        else if (1 == variableId) {
            setFragment((com.free.vpn.fast.speed.proxy.alert.AlertDialogFragment) variable);
        }
        else if (8 == variableId) {
            // stored without scheduling a rebind
            this.mDialogView = (android.view.View) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDialogModel(@Nullable app.ads.data.AlertInfo DialogModel) {
        this.mDialogModel = DialogModel;
        synchronized(this) {
            // Bit 0x1 drives every text and visibility update in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setFragment(@Nullable com.free.vpn.fast.speed.proxy.alert.AlertDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // No branch of executeBindings tests 0x2, so a fragment change only matters at the
            // next click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        int dialogModelType = 0;
        int iconImgVisibility = 0;
        java.lang.String dialogModelTitle = null;
        java.lang.String dialogModelContent = null;
        int closeImgVisibility = 0;
        java.lang.String dialogModelActionText = null;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // dialogModel
        app.ads.data.AlertInfo dialogModel = mDialogModel;
        // dialogModel.type == 4
        boolean dialogModelTypeJavaLangInt4 = false;
        // dialogModel.type == 3
        boolean dialogModelTypeJavaLangInt3 = false;


        // Mask 0x9 means the model changed or this is the first pass, so the views get filled on
        // the first pass even if no model was set.
        if ((dirtyFlags & 0x9L) != 0) {



                // With a null model the defaults stand: texts become null and the type is 0, which
                // is neither 3 nor 4, so both images stay visible.
                if (dialogModel != null) {
                    // read dialogModel.title
                    dialogModelTitle = dialogModel.getTitle();
                    // read dialogModel.type
                    dialogModelType = dialogModel.getType();
                    // read dialogModel.content
                    dialogModelContent = dialogModel.getContent();
                    // read dialogModel.getBtnmsg()
                    dialogModelActionText = dialogModel.getBtnmsg();
                }


                // read dialogModel.type == 4
                dialogModelTypeJavaLangInt4 = (dialogModelType) == (4);
                // read dialogModel.type == 3
                dialogModelTypeJavaLangInt3 = (dialogModelType) == (3);
            if((dirtyFlags & 0x9L) != 0) {
                if(dialogModelTypeJavaLangInt4) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(dialogModelTypeJavaLangInt3) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read dialogModelTypeJavaLangInt4 ? View.GONE : 0
                iconImgVisibility = ((dialogModelTypeJavaLangInt4) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read dialogModelTypeJavaLangInt3 ? View.GONE : 0
                closeImgVisibility = ((dialogModelTypeJavaLangInt3) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x9L) != 0) {

            // Example: a model of type 4 hides the icon image and leaves the close image visible;
            // type 3 does the reverse; any other type shows both. The button text comes from
            // getBtnmsg.
            TextViewBindingAdapter.setText(this.contentText, dialogModelContent);
            this.mboundView2.setVisibility(closeImgVisibility);
            TextViewBindingAdapter.setText(this.mboundView5, dialogModelActionText);
            TextViewBindingAdapter.setText(this.titleText, dialogModelTitle);
            this.iconImg.setVisibility(iconImgVisibility);
        }
        // Listeners are set only on the first pass (bit 0x8), not on every model change.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView2.setOnClickListener(mCallback22);
            this.mboundView5.setOnClickListener(mCallback21);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View view) {
        // Each case reads mFragment into a local once and does nothing when it is null.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // fragment
                com.free.vpn.fast.speed.proxy.alert.AlertDialogFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {


                    // The dialog is dismissed before the host activity is finished; if the
                    // fragment has no activity at that point only the dismiss happens.
                    fragment.dismiss();
                    // fragment.getActivity()
                    android.app.Activity fragmentActivity = fragment.getActivity();
                    // fragment.getActivity() != null
                    boolean fragmentActivityJavaLangObjectNull = false;



                    fragmentActivityJavaLangObjectNull = (fragmentActivity) != (null);
                    if (fragmentActivityJavaLangObjectNull) {



                        fragmentActivity.finish();
                    }
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // fragment
                com.free.vpn.fast.speed.proxy.alert.AlertDialogFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    // fragment.alertInfo
                    app.ads.data.AlertInfo fragmentAlertInfo = fragment.getAlertInfo();
                    // A fragment whose alertInfo is null makes the button click throw a
                    // NullPointerException through the Kotlin runtime helper, before any action
                    // runs.
                    if (fragmentAlertInfo == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }


                    // The action runs first, before any dismissal or finish.
                    fragmentAlertInfo.getAction().invoke();
                    // fragment.alertInfo, read again after the action ran
                    app.ads.data.AlertInfo currentAlertInfo = fragment.getAlertInfo();

                    // Reads the current info after the action, so a change the action made decides
                    // what follows. Type 3 keeps the dialog and activity open; any other type, or
                    // a null info, dismisses and finishes. Example: a type-1 info runs its action,
                    // then the dialog closes and the activity finishes.
                    if (currentAlertInfo == null || currentAlertInfo.getType() != 3) {
                        fragment.dismiss();
                        // fragment.getActivity()
                        android.app.Activity fragmentActivity = fragment.getActivity();
                        // fragment.getActivity() != null
                        boolean fragmentActivityJavaLangObjectNull = false;



                        fragmentActivityJavaLangObjectNull = (fragmentActivity) != (null);
                        if (fragmentActivityJavaLangObjectNull) {



                            fragmentActivity.finish();
                        }
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): dialogModel
        flag 1 (0x2L): fragment
        flag 3 (0x8L): null
        flag 4 (0x10L): dialogModel.type == 4 ? View.GONE : 0
        flag 5 (0x20L): dialogModel.type == 4 ? View.GONE : 0
        flag 6 (0x40L): dialogModel.type == 3 ? View.GONE : 0
        flag 7 (0x80L): dialogModel.type == 3 ? View.GONE : 0
    flag mapping end*/

}
