package com.evrivik.audiototext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: opens the start screen and finishes, so back from the start screen opens it
 * again.
 */
public class Lost_StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Lost_MainActivity.class));
        finish();
    }
}
