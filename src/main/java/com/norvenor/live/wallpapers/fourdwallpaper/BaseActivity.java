/*
 * Base activity that provides window helpers for translucent navigation and status bars and for a
 * transparent status bar, and logs its lifecycle. It holds one receiver for a local VIP broadcast
 * action, registered through registerVipBroadcastReceiver and unregistered in onDestroy.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class BaseActivity extends FragmentActivity {

    public BroadcastReceiver mReceiver;

    public void setTranslucentNavigation(boolean on){
        if (on){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * This reads, changes and writes back the window attributes so that only the
     * translucent-status bit changes; setAttributes is what applies the change.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTransparentStatus() {
        Window win = getWindow();
        View decorView = win.getDecorView();
        int uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        win.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Only the receiver from the latest registerVipBroadcastReceiver call is held here and
        // unregistered, before super.onDestroy runs.
        if ( mReceiver!=null ){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        super.onDestroy();
        Log.w("BaseActivity", "onDestroy: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("BaseActivity", "onResume: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w("BaseActivity", "onStart: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w("BaseActivity", "onStop: ");
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process.
     */
    public void registerVipBroadcastReceiver(BroadcastReceiver receiver){
        mReceiver = receiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.parallax4d.live.VIP_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }
}
