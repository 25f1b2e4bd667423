/*
 * Binds the result screen's layout: it places the layout's views into the base binding's fields,
 * attaches one click listener to the back icon and forwards its clicks to the bound
 * ResultActivity. Changes are recorded as bits in mDirtyFlags under the object lock, requestRebind
 * schedules a pass, and executeBindings later takes and clears the bits and applies only what they
 * mark. The page variable is never pushed into a view; it is read only when a click arrives, so
 * setting it before or after the first bind both work.
 */
package com.free.vpn.fast.speed.proxy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.free.vpn.fast.speed.proxy.R;

public class ActivityResultBindingImpl extends ActivityResultBinding implements app.view.click.ViewClickListener.ClickCallback {

    /**
     * Maps layout view ids to slots 2 to 7 of the bindings array; slots 0 and 1, the root and the
     * back icon, are not listed here and are filled from their binding tags instead.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.connectInfoLayout, 2);
        sViewsWithIds.put(R.id.topBgView, 3);
        sViewsWithIds.put(R.id.textView, 4);
        sViewsWithIds.put(R.id.vpnStateImg, 5);
        sViewsWithIds.put(R.id.connectStateText, 6);
        sViewsWithIds.put(R.id.resultAdFrameLayout, 7);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    public final android.view.View.OnClickListener mCallback1;

    public ActivityResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots, matching the highest index 7 used below plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private ActivityResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.ImageView) bindings[5]
            );
        // Clears the tags used to find these views during mapping, so they no longer carry binding
        // markers.
        this.backIcon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new app.view.click.ViewClickListener(this, 1);
        // Sets the first-pass bit so the back-icon listener is installed on the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR: any pending page bit is replaced by 0x2, the bit
                // executeBindings checks before installing the listener.
                mDirtyFlags = 0x2L;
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
        // Id 5 is the only variable id accepted; any other id leaves the binding unchanged and
        // returns false.
        if (5 == variableId) {
            setResultPage((com.free.vpn.fast.speed.proxy.view.result.ResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setResultPage(@Nullable com.free.vpn.fast.speed.proxy.view.result.ResultActivity ResultPage) {
        this.mResultPage = ResultPage;
        synchronized(this) {
            // Bit 0x1 marks the page as changed, but executeBindings tests only 0x2, so this
            // rebind touches no view and the new page takes effect at the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count passed up is 0), so there is
        // no field change to react to.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so setters called during the pass set fresh bits
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after the constructor the bits are 0x2, so the listener is set; after only
        // setResultPage they are 0x1 and this is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            this.backIcon.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View view) {
        // localize variables for thread safety
        // resultPage
        com.free.vpn.fast.speed.proxy.view.result.ResultActivity resultPage = mResultPage;
        // resultPage != null
        boolean resultPageJavaLangObjectNull = false;



        // Uses the local copy read above, so the page cannot become null between the check and the
        // call; with no page bound the click is ignored.
        resultPageJavaLangObjectNull = (resultPage) != (null);
        if (resultPageJavaLangObjectNull) {



            resultPage.onBackPressed();
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): resultPage
        flag 1 (0x2L): null
    flag mapping end*/

}
