/*
 * Binds the server list screen: it places the layout's views into fields, sets the bound
 * ServerListAdapter on the list, and sends clicks on the top image view to the bound
 * ServersActivity. Each setter ORs its own bit into mDirtyFlags (0x1 activity, 0x2 adapter) and
 * asks for a rebind, while invalidateAll sets 0x4 for the one-time listener install.
 * executeBindings takes and clears the bits under the lock and applies each view update only when
 * one of its bits is set.
 */
package com.free.vpn.fast.speed.proxy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.free.vpn.fast.speed.proxy.R;

public class ActivityServerBindingImpl extends ActivityServerBinding implements app.view.click.ViewClickListener.ClickCallback {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ids map to slots 3 to 6; slots 0 to 2, the root, the clickable image and the list, come
        // from binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.unLockedLayout, 3);
        sViewsWithIds.put(R.id.unLockingLayout, 4);
        sViewsWithIds.put(R.id.titleText, 5);
        sViewsWithIds.put(R.id.refreshImg, 6);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    public final android.view.View.OnClickListener mCallback4;
    @NonNull
    public final android.widget.ImageView mboundView1;

    public ActivityServerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: indexes 0 through 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private ActivityServerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ListView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.serverList.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new app.view.click.ViewClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // Id 6 takes the activity and id 7 the adapter; an object of the wrong type for either
        // throws ClassCastException from the cast.
        if (6 == variableId) {
            setActivity((com.free.vpn.fast.speed.proxy.view.servers.ServersActivity) variable);
        }
        else if (7 == variableId) {
            setServer((app.servers.unlock.ServerListAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.free.vpn.fast.speed.proxy.view.servers.ServersActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Triggers a rebind, but no branch of executeBindings tests 0x1, so the activity is
            // used only when a click is handled.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setServer(@Nullable app.servers.unlock.ServerListAdapter Server) {
        this.mServer = Server;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // server
        app.servers.unlock.ServerListAdapter server = mServer;

        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView1.setOnClickListener(mCallback4);
        }
        // Mask 0x6 covers both the first pass (0x4) and an adapter change (0x2). Example:
        // setServer(a) leaves bits 0x2, so 0x2 & 0x6 is nonzero and the list gets a, while 0x2 &
        // 0x4 is zero and the listener is not set again. A null adapter is passed on as is.
        if ((dirtyFlags & 0x6L) != 0) {

            this.serverList.setAdapter(server);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View view) {
        // localize variables for thread safety
        // activity
        com.free.vpn.fast.speed.proxy.view.servers.ServersActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // Reads the field once into a local; a click with no activity bound does nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {


            activity.handleBack();
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): server
        flag 2 (0x4L): null
    flag mapping end*/

}
