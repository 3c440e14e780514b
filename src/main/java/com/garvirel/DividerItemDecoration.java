/*
 * The divider that list screens of this package add between rows; the support library's one,
 * under the name those screens use without an import.
 */
package com.garvirel;

import android.content.Context;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
