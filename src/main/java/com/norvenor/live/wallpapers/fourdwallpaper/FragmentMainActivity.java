/*
 * Hosts any Fragment class named in the intent. Both starters put the Class object in as a
 * Serializable extra; onCreate creates the fragment through its no-argument constructor, adds it
 * over the content view, and permission results are forwarded to it.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import com.norvenor.live.wallpapers.R;

public class FragmentMainActivity extends BaseActivity {

    public static final String FRAGMENT_KEY = "fragment_key";

    /**
     * Set in onCreate; onRequestPermissionsResult passes results on to it.
     */
    public Fragment fragment;

    public static void startFragmentActivity(Activity context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, FragmentMainActivity.class);
        intent.putExtra(FRAGMENT_KEY, fragmentClass);
        context.startActivity(intent);
    }

    public static void startFragmentActivity(@NonNull Fragment fragment, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(fragment.getContext(), FragmentMainActivity.class);
        intent.putExtra(FRAGMENT_KEY, fragmentClass);
        fragment.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Serializable fragmentClass = getIntent().getSerializableExtra(FRAGMENT_KEY);
            // newInstance needs a public no-argument constructor; a missing extra, a wrong type or
            // a failing constructor all land in the catch and close the activity.
            fragment = ((Class<? extends Fragment>) fragmentClass).newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards so the hosted fragment sees results of requests made through this activity.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
