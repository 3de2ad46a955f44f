package audio;

import android.media.SoundPool;

/**
 * Counts successful loads; status 0 means success. Failed loads are never counted, so soundsUnavailable
 * stays true until five succeed.
 */
public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    @Override
    public final void onLoadComplete(SoundPool pool, int sampleId, int status) {
        if (status == 0) {
            SoundManager.loadedCount++;
            // Plays sound 4 once the fifth successful load completes.
            if (SoundManager.loadedCount == 5) SoundManager.playSound(4);
        }
    }
}
