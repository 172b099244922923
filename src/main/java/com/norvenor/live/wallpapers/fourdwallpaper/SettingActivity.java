/*
 * Hosts SettingFragment, created with false, in R.id.container and keeps one FeedbackDialog for
 * the screen's lifetime, which showDialog opens on request.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.fragment.SettingFragment;

import app.feedback.dialog.FeedbackDialog;

public class SettingActivity extends AppCompatActivity {
    public FeedbackDialog mRatingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, SettingFragment.newInstance(false));
        transaction.commit();
        mRatingDialog = new FeedbackDialog(this);
    }

    /**
     * Does nothing while the dialog is already showing; with reset true it calls
     * updateLayoutForRating(0) after show.
     */
    public void showDialog(boolean reset) {

        if (!mRatingDialog.isShowing()) {
            mRatingDialog.show();
            if (reset) {
                mRatingDialog.updateLayoutForRating(0);
            }
        }
    }
}
