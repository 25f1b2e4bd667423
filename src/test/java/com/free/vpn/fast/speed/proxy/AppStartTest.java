package com.free.vpn.fast.speed.proxy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.free.vpn.fast.speed.proxy.databinding.ActivityMainBindingImpl;
import com.free.vpn.fast.speed.proxy.loading.LoadingActivity;
import com.free.vpn.fast.speed.proxy.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend("stubs/backend/data.json");
    }

    @Test
    public void launcherStartEndsOnMainScreenWithTheSelectedServer() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup();
        Intent main = Host.runUntilStarted(MainActivity.class, 20_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Host.run(500);
        TextView name = ((ActivityMainBindingImpl) activity.binding).mboundView4;
        assertEquals("Fast Server", name.getText().toString());
    }
}
