/*
 * A click on the view this is attached to calls performClick on each view given to the
 * constructor, in order, so each view runs its own click handling.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;
import android.view.View;

public class MimicsClickListener implements View.OnClickListener {

    private final View[] mViews;

    public MimicsClickListener(@NonNull View... views) {
        mViews = views;
    }

    @Override
    public void onClick(View v) {
        for (View view : mViews) {
            view.performClick();
        }
    }
}
