package com.norvenor.live.wallpapers.fragment;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.tracker.FacebookTracker;

/**
 * Shared base for fragments: null-tolerant view lookup and scroll-stop event logging.
 */
public abstract class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";

    public int size = 100;

    /**
     * Returns null when there is no view yet (before onCreateView or after the view is destroyed).
     * The cast is unchecked, so a wrong T fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        try {
            return (T) getView().findViewById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAddOnScrollListener(RecyclerView rv, String url_key) {

        // Logs once each time scrolling settles, not on every scrolled frame.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0: scrolling has stopped
                if (newState == 0) {
                    FacebookTracker.getInstance().logEvent("feed_page_slide");
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }
}
