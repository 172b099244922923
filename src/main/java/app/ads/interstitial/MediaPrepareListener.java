/*
 * Implements MediaPlayer.OnPreparedListener with empty onPrepared; the constructor ignores its
 * AdHost.
 */
package app.ads.interstitial;

import android.media.MediaPlayer;

public class MediaPrepareListener implements MediaPlayer.OnPreparedListener {

    public MediaPrepareListener(AdHost adHost) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }
}
