package jp.co.welrirel.android.shoemconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Shown over the lock screen with only a stop button. It plays no sound and has no timer, so it
 * stays until the button closes it.
 */
public class RemoteViewActivity extends Activity {
    private static final String LOG_TAG = "RemoteViewActivity";
    private Handler handler;
    private Runnable stopPlaybackRunnable;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_view);
        setTitle(R.string.remote_view_dialog_title);
        setupWindowFlags();

        Button stopButton = findViewById(R.id.stopButton);
        stopButton.setOnClickListener(v -> {
            Log.d(LOG_TAG, "Stop button clicked");
            finish();
        });
    }

    // Activityが前面に表示されるようにwindowの設定
    private void setupWindowFlags() {
        // These are the same flags FindDeviceActivity uses: show when locked, keep the screen on,
        // turn the screen on and dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
