package com.app.uniform.picmontage;

import android.app.Activity;
import android.os.Bundle;

// The screen that Home opens after the splash. The montage screen itself is not in this code.
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch's "data" extra is never read here; the screen only shows its layout.
        setContentView(R.layout.activity_main);
    }
}
