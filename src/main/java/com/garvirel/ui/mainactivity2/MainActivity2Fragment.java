/*
 * The fragment MainActivity2 hosts in its container: a plain screen with one message line.
 */
package com.garvirel.ui.mainactivity2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirel.R;

/**
 * A plain fragment with no state or arguments of its own; the hosting activity adds it to its
 * container.
 */
public class MainActivity2Fragment extends Fragment {

    /**
     * Has no arguments Bundle to fill, so it only calls the no-argument constructor.
     */
    public static MainActivity2Fragment newInstance() {
        return new MainActivity2Fragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view to the container.
        return inflater.inflate(R.layout.main_activity2_fragment, container, false);
    }
}
