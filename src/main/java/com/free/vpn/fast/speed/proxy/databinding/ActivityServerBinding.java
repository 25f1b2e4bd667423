/*
 * Declares the base binding for the server list screen: it keeps the list view and the two
 * lock-state views, plus two bindable variables, a ServerListAdapter and the ServersActivity,
 * whose setters subclasses implement to record a change and schedule a rebind.
 */
package com.free.vpn.fast.speed.proxy.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ActivityServerBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.ListView serverList;
    /**
     * Bindable; read through getServer and changed through a subclass's setServer.
     */
    @androidx.databinding.Bindable
    public app.servers.unlock.ServerListAdapter mServer;
    @NonNull
    public final android.view.View unLockedLayout;
    @NonNull
    public final android.view.View unLockingLayout;
    @androidx.databinding.Bindable
    public com.free.vpn.fast.speed.proxy.view.servers.ServersActivity mActivity;
    /**
     * initialize constructor
     */
    public ActivityServerBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ImageView refreshImg
        , android.widget.ListView serverList
        , android.widget.TextView titleText
        , android.view.View unLockedLayout
        , android.view.View unLockingLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.serverList = serverList;
        this.unLockedLayout = unLockedLayout;
        this.unLockingLayout = unLockingLayout;
    }

    /**
     * Implementations store the adapter and mark it dirty; the getter below only returns the
     * stored field.
     */
    public abstract void setServer(@Nullable app.servers.unlock.ServerListAdapter Server);

    @Nullable
    public app.servers.unlock.ServerListAdapter getServer() {
        return mServer;
    }

    /**
     * Same contract as setServer, for the activity a click is sent to.
     */
    public abstract void setActivity(@Nullable com.free.vpn.fast.speed.proxy.view.servers.ServersActivity Activity);

    @Nullable
    public com.free.vpn.fast.speed.proxy.view.servers.ServersActivity getActivity() {
        return mActivity;
    }

}
