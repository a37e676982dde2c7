package jp.co.welrirel.android.shoemconfig;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;

/**
 *<p>
 *端末ロック中にも表示され、ファインデバイスを行うアクティビティクラスです。<br>
 *指定したサウンドのアラーム再生を5分間行います。
 */
public class FindDeviceActivity extends Activity {
    private static final String LOG_TAG = "FindDeviceActivity";
    /**
     * 5 * 60 * 1000 = 300,000 ms, the five minutes after which stopPlaybackRunnable silences the
     * alarm and closes the screen.
     */
    private static final long PLAYBACK_DURATION = 5 * 60 * 1000;

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    private int originalRingerMode;
    private int originalVolume;

    private Handler handler;
    private Runnable stopPlaybackRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_device);
        setTitle(R.string.find_device_dialog_title);

        setupWindowFlags();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Ringer mode and alarm volume are saved before anything changes them, so
        // cleanupMediaPlayer can put them back.
        originalRingerMode = audioManager.getRingerMode();
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        setupMediaPlayer();
        // The alarm stream is raised to its maximum. Flags 0 means no volume panel and no feedback
        // sound.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

        Button stopButton = findViewById(R.id.stopButton);
        stopButton.setOnClickListener(v -> {
            cleanupMediaPlayer();
            Log.d(LOG_TAG, "Stop button clicked");
            finish();
        });
        handler = new Handler();
        stopPlaybackRunnable = new Runnable(){

            @Override
            public void run() {
                cleanupMediaPlayer();
                Log.d(LOG_TAG, "stopPlaybackRunnable executed");
                finish();
            }

        };
        // The stop button, this timer and onDestroy all call cleanupMediaPlayer, so it can run
        // more than once.
        handler.postDelayed(stopPlaybackRunnable, PLAYBACK_DURATION);
    }

    // Activityが前面に表示されるようにwindowの設定
    private void setupWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    // MediaPlayerの初期化と設定
    private void setupMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // Looping keeps the alert sounding until the timer or the stop button ends it.
        mediaPlayer.setLooping(true);
        // Audio attributes must be set before prepare(), or the alarm usage does not apply.
        setAlarmAudioAttributes();
        try {
            @SuppressLint({"NewApi", "LocalSuppress"})
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.find_device_alert);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            Log.d(LOG_TAG, "MediaPlayer started");
        } catch (IOException e) {
            Log.e(TAG, "Error setting up media player", e);
            // On failure the activity finishes, and onDestroy still restores the volume and
            // cancels the timer.
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void setAlarmAudioAttributes() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        mediaPlayer.setAudioAttributes(audioAttributes);
    }

    // MediaPlayerのクリーンアップ
    // 再生停止、リソース解放、音量とリンガーモードの復元
    private void cleanupMediaPlayer() {
        // After the first call the player is null and is skipped. The restore and the callback
        // removal still run every time.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
        audioManager.setRingerMode(originalRingerMode);
        if (handler != null && stopPlaybackRunnable != null) {
            handler.removeCallbacks(stopPlaybackRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanupMediaPlayer();
    }
}
