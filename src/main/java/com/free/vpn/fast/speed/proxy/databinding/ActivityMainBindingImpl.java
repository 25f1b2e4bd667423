/*
 * Binds the main screen layout to a MainViewModel. The view model's loading field shows the
 * indicator and locks three buttons, and its selected server fills the flag image and the name
 * text. Four ViewClickListener callbacks route clicks back to onItemClick by source id. State
 * passes through mDirtyFlags: setMainViewModel sets bit 0x2, a change of the observed loading
 * field sets 0x1 through onFieldChange, and invalidateAll sets 0x10. executeBindings reads and
 * clears these bits and refreshes only the views they select, while the loading field is watched
 * through local field slot 0, re-registered on each pass that reads it.
 */
package com.free.vpn.fast.speed.proxy.databinding;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.fragment.app.FragmentActivity;

import com.free.vpn.fast.speed.proxy.FreeApp;
import com.free.vpn.fast.speed.proxy.R;
import com.free.vpn.fast.speed.proxy.main.MainActivity;
import com.free.vpn.fast.speed.proxy.main.MainViewModel;
import app.network.KeyValueStore;
import app.servers.unlock.info.ServerInfo;
import app.view.click.ViewClickListener;
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity;

import java.util.Objects;

public class ActivityMainBindingImpl extends ActivityMainBinding implements ViewClickListener.ClickCallback {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views listed here are found by id alone and stored in the given slots of the bindings
        // array. The constructor's casts depend on this numbering, so a new id needs a free slot
        // and a matching cast.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.topBgView, 9);
        sViewsWithIds.put(R.id.mainConnectView, 10);
        sViewsWithIds.put(R.id.choiceArrowImg, 11);
        sViewsWithIds.put(R.id.connectedLottie, 12);
        sViewsWithIds.put(R.id.guideView, 13);
        sViewsWithIds.put(R.id.homeFrameLayout, 14);
    }
    // views
    @NonNull
    public final android.widget.TextView mboundView4;
    @NonNull
    public final com.google.android.material.navigation.NavigationView mboundView8;
    // listeners
    @Nullable
    public final android.view.View.OnClickListener mCallback22;
    @Nullable
    public final android.view.View.OnClickListener mCallback20;
    @Nullable
    public final android.view.View.OnClickListener mCallback21;
    @Nullable
    public final android.view.View.OnClickListener mCallback19;

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the bindings array length, covering slots 0 to 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, slot 0, which observes mainViewModel.isLoading() (see onFieldChange).
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[11]
            , (android.view.View) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (com.airbnb.lottie.LottieAnimationView) bindings[12]
            , (android.widget.ImageView) bindings[3]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (com.airbnb.lottie.LottieAnimationView) bindings[13]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.ImageView) bindings[6]
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[9]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.choiceServerView.setTag(null);
        this.picIcon.setTag(null);
        this.countryFlag.setTag(null);
        this.drawerLayout.setTag(null);
        this.indicatorView.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView8 = (com.google.android.material.navigation.NavigationView) bindings[8];
        this.mboundView8.setTag(null);
        this.menuIcon.setTag(null);
        this.newServerLabel.setTag(null);
        setRootTag(root);
        // listeners
        mCallback22 = new ViewClickListener(this, 4);
        mCallback20 = new ViewClickListener(this, 2);
        mCallback21 = new ViewClickListener(this, 3);
        mCallback19 = new ViewClickListener(this, 1);
        // Sets bit 0x10, which every mask in executeBindings includes, so the first pass refreshes
        // all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True before the first executeBindings and after any change that has not yet been
            // bound.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than 4, 3 or 8 returns false, telling the caller this layout has no such
        // variable.
        if (4 == variableId) {
            setMainViewModel((com.free.vpn.fast.speed.proxy.main.MainViewModel) variable);
        }
        else if (3 == variableId) {
            // mainModel is only type-checked, nothing is bound to it
            MainViewModel mainModel = (MainViewModel) variable;
        }
        else if (8 == variableId) {
            this.mView = (android.view.View) variable;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMainViewModel(@Nullable com.free.vpn.fast.speed.proxy.main.MainViewModel MainViewModel) {
        this.mMainViewModel = MainViewModel;
        synchronized(this) {
            // Bit 0x2 is in both masks 0x13 and 0x12, so a new view model refreshes both the
            // loading-dependent views and the server views.
            mDirtyFlags |= 0x2L;
        }
        // BR id of mainViewModel
        notifyPropertyChanged(4);
        // Schedules executeBindings instead of running it right away.
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                ObservableField<?> mainViewModelGuide = (ObservableField<?>) object;
                // Slot 0 is the only registered field, so any other slot returns false.
                return onGuideChanged(fieldId);
        }
        return false;
    }
    public final boolean onGuideChanged(int fieldId) {
        // BR._all
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 is in mask 0x13 but not in 0x12, so a loading change refreshes the
                    // indicator and the clickable state but leaves the flag and name alone.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change arriving during this
            // pass sets new bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean mainViewModelGuideGet = null;
        androidx.databinding.ObservableField<java.lang.Boolean> mainViewModelGuide = null;
        int mainViewModelGuideBooleanToVisibility = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxMainViewModelGuideGet = false;
        boolean notMainViewModelGuideGet = false;
        java.lang.String mainViewModelSelectedServerGetName = null;
        // Read once into a local, so every block below works on the same view model even if
        // setMainViewModel runs meanwhile.
        com.free.vpn.fast.speed.proxy.main.MainViewModel mainViewModel = mMainViewModel;
        java.lang.String mainViewModelSelectedServerGetCode = null;
        ServerInfo mainViewModelSelectedServer = null;

        if ((dirtyFlags & 0x13L) != 0) {

                if (mainViewModel != null) {
                    // read MainViewModel.guide
                    mainViewModelGuide = mainViewModel.isLoading();
                }
                // Re-pointing slot 0 on each pass keeps the listener on the current view model's
                // field; with no view model the slot is given null.
                updateRegistration(0, mainViewModelGuide);

                if (mainViewModelGuide != null) {
                    // read MainViewModel.guide.get()
                    mainViewModelGuideGet = mainViewModelGuide.get();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(MainViewModel.guide.get())
                androidxDatabindingViewDataBindingSafeUnboxMainViewModelGuideGet = androidx.databinding.ViewDataBinding.safeUnbox(mainViewModelGuideGet);
            // safeUnbox turns a null guide or null value into false. The indicator is then gone
            // and the buttons stay clickable; true shows it and disables them.
            if((dirtyFlags & 0x13L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxMainViewModelGuideGet) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

            // read androidx.databinding.ViewDataBinding.safeUnbox(MainViewModel.guide.get())?View.VISIBLE:View.GONE
            mainViewModelGuideBooleanToVisibility = ((androidxDatabindingViewDataBindingSafeUnboxMainViewModelGuideGet) ? (View.VISIBLE) : (View.GONE));
                // read !androidx.databinding.ViewDataBinding.safeUnbox(MainViewModel.guide.get())
                notMainViewModelGuideGet = androidx.databinding.ViewDataBinding.safeUnbox(java.lang.Boolean.valueOf(!androidxDatabindingViewDataBindingSafeUnboxMainViewModelGuideGet));

            // This check sits inside the 0x13 block. With flags 0x1 alone the server is not read
            // and name and code stay null, but the 0x12 block below is skipped too, so those nulls
            // are never applied.
            if ((dirtyFlags & 0x12L) != 0) {

                    if (mainViewModel != null) {
                        // read MainViewModel.selectedServer
                        mainViewModelSelectedServer = mainViewModel.getSelectedServer();
                    }

                    if (mainViewModelSelectedServer != null) {
                        // read MainViewModel.selectedServer.name
                        mainViewModelSelectedServerGetName = mainViewModelSelectedServer.getName();
                        // read MainViewModel.selectedServer.code
                        mainViewModelSelectedServerGetCode = mainViewModelSelectedServer.getCode();
                    }
            }
        }

        if ((dirtyFlags & 0x13L) != 0) {
            // the buttons are clickable only while not loading
            ViewBindingAdapter.setOnClick(this.choiceServerView, mCallback20, notMainViewModelGuideGet);
            ViewBindingAdapter.setOnClick(this.picIcon, mCallback21, notMainViewModelGuideGet);
            // VISIBLE while loading is true, GONE otherwise.
            this.indicatorView.setVisibility(mainViewModelGuideBooleanToVisibility);
            ViewBindingAdapter.setOnClick(this.newServerLabel, mCallback22, notMainViewModelGuideGet);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // flag image: "auto" for the default server, else the mipmap named after the country code
            if (mainViewModelSelectedServerGetCode != null && !"".equals(mainViewModelSelectedServerGetCode)) {
                if (Objects.equals(mainViewModelSelectedServerGetCode, ServerInfo.Default_Code)) {
                    this.countryFlag.setImageResource(R.mipmap.auto);
                } else {
                    // For example a code of "New Zealand" becomes "newzealand" and is looked up as
                    // a mipmap of that name; getIdentifier returns 0 when there is none.
                    String flagName = mainViewModelSelectedServerGetCode.toLowerCase().replace(" ", "");
                    int identifier = FreeApp.context.getResources()
                            .getIdentifier(flagName, "mipmap", FreeApp.context.getPackageName());
                    if (identifier != 0) {
                        this.countryFlag.setImageResource(identifier);
                    } else {
                        this.countryFlag.setImageResource(R.mipmap.unknown);
                    }
                }
            } else {
                // A null view model, a null server, or a null or empty code all end here.
                this.countryFlag.setImageResource(R.mipmap.unknown);
            }
            // The name is null whenever no server was read, so the text is set from null in that
            // case.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, mainViewModelSelectedServerGetName);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The menu listener never changes, so it is attached only on a full invalidation.
            this.menuIcon.setOnClickListener(mCallback19);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mMainViewModel once, and with no view model set the click does nothing.
        switch(sourceId) {
            case 4: {
                // localize variables for thread safety
                // mainViewModel != null
                boolean mainViewModelJavaLangObjectNull1 = false;
                // mainViewModel
                com.free.vpn.fast.speed.proxy.main.MainViewModel mainViewModel1 = mMainViewModel;


                mainViewModelJavaLangObjectNull1 = (mainViewModel1) != (null);
                if (mainViewModelJavaLangObjectNull1) {
                    // The source string is set before connect, as "new" for this button and "pic"
                    // for the picture icon.
                    mainViewModel1.getServerRepository().updateSource("new");
                    mainViewModel1.connect();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // mainViewModel != null
                boolean mainViewModelJavaLangObjectNull2 = false;
                // mainViewModel
                com.free.vpn.fast.speed.proxy.main.MainViewModel mainViewModel2 = mMainViewModel;


                mainViewModelJavaLangObjectNull2 = (mainViewModel2) != (null);
                if (mainViewModelJavaLangObjectNull2) {
                    // ignored while the guide is shown
                    if (!KeyValueStore.INSTANCE.getValue("guide", Boolean.TRUE).booleanValue()) {
                        FragmentActivity activity = mainViewModel2.getActivity();
                        // The result comes back to the activity's onActivityResult with request
                        // code 512, so the handling code there must match that number.
                        activity.startActivityForResult(ServersActivity.Companion.newIntent(activity, mainViewModel2.getSelectedServer()), 512);
                    }
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // mainViewModel != null
                boolean mainViewModelJavaLangObjectNull3 = false;
                // mainViewModel
                com.free.vpn.fast.speed.proxy.main.MainViewModel mainViewModel3 = mMainViewModel;


                mainViewModelJavaLangObjectNull3 = (mainViewModel3) != (null);
                if (mainViewModelJavaLangObjectNull3) {
                    mainViewModel3.getServerRepository().updateSource("pic");
                    mainViewModel3.connect();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // mainViewModel != null
                boolean mainViewModelJavaLangObjectNull4 = false;
                // mainViewModel
                com.free.vpn.fast.speed.proxy.main.MainViewModel mainViewModel4 = mMainViewModel;


                mainViewModelJavaLangObjectNull4 = (mainViewModel4) != (null);
                if (mainViewModelJavaLangObjectNull4) {
                    MainActivity activity = mainViewModel4.getActivity();
                    // ignored while the guide is shown
                    if (!KeyValueStore.INSTANCE.getValue("guide", Boolean.TRUE).booleanValue()) {
                        // Opens the drawer through the activity's own binding field, from the
                        // start edge.
                        activity.binding.drawerLayout.openDrawer(Gravity.START);
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
