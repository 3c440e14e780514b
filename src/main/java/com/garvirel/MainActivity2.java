/*
 * Hosts a single MainActivity2Fragment in the container view of its layout.
 */
package com.garvirel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garvirel.ui.mainactivity2.MainActivity2Fragment;

public class MainActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity2_activity);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already added, so it is not replaced with a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MainActivity2Fragment.newInstance())
                    .commit();
        }
    }

}
