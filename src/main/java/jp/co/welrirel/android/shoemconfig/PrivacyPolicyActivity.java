package jp.co.welrirel.android.shoemconfig;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy-policy text. Opened from the setup screen (MainActivity#onClickPrivacyPolicy).
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        setContentView(R.layout.activity_privacy_policy);
    }
}
