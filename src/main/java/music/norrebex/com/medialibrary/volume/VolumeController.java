/*
 * Reads and adjusts the music stream volume through the system AudioManager. A single instance
 * holds the application context, and each public method first calls ensureAudioManager, which
 * fetches the service once and reuses it. Raising and lowering move the current index by one step.
 */
package music.norrebex.com.medialibrary.volume;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

public class VolumeController {

    @SuppressLint("StaticFieldLeak")
    private static VolumeController instance;

    private AudioManager audioManager;
    private Context context;

    private VolumeController(Context context) {
        this.context = context;
    }

    /**
     * Stores the application context, so the singleton does not keep an Activity that was passed
     * in.
     */
    public synchronized static VolumeController getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeController(context.getApplicationContext());
        }
        return instance;
    }

    private void ensureAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * 获取音量最大值
     *
     * @return 音量最大值
     */
    public int getMaxVolume() {
        ensureAudioManager();
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前音量值
     *
     * @return 当前音量值
     */
    public int getCurrentVolume() {
        ensureAudioManager();
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void increaseVolume() {
        raiseVolumeBy(1);
    }

    /**
     * 增大音量
     */
    private void raiseVolumeBy(int delta) {
        ensureAudioManager();
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Sets the stream to the current index plus delta with flags 0, so no system volume panel
        // is shown; at index 7, increaseVolume requests 8.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                index + delta, 0);
    }

    public void decreaseVolume() {
        lowerVolumeBy(1);
    }

    /**
     * 降低音量
     */
    private void lowerVolumeBy(int delta) {
        ensureAudioManager();
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index - delta, 0);
    }
}
