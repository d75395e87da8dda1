package com.elnevio.livecrickettv1;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The ad screen that PlayerActivity shows every 3 minutes. Its layout holds a placeholder where
 * the ad network's view would go; back closes it and the player resumes.
 */
public class AdsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_ads supplies the placeholder text view the test reads as the content's first
        // child.
        setContentView(R.layout.activity_ads);
    }
}
