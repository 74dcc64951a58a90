package shooter.two.purple.tools;

import android.app.Activity;
import android.media.AudioManager;

/**
 * The game's sound plays on the music stream, so the volume keys are pointed at it.
 */
public class NativeSound {

    public NativeSound(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
