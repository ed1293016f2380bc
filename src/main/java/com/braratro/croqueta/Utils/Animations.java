/*
 * Slides a view vertically by its own height over 300 ms, for views anchored at the bottom or at
 * the top. Each method starts a TranslateAnimation and then sets visibility at once: VISIBLE for
 * slides that bring the view in, GONE for those that take it out.
 */
package com.braratro.croqueta.Utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class Animations {

    public static void slideBottomViewTopToBottom(View view) {

        // Y goes from 0 to +height, so a view 200 px tall ends 200 px below its place; before
        // layout getHeight is 0, and the move is empty.
        TranslateAnimation animation = new TranslateAnimation(
            0.0f,
            0.0f,
            0.0f,
            view.getHeight()
        );

        animation.setDuration(300);
        // Without fill-after, the view returns to its laid-out position once the animation ends.
        animation.setFillAfter(false);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    public static void slideBottomViewBottomToTop(View view) {

        TranslateAnimation animation = new TranslateAnimation(
            0.0f,
            0.0f,
            view.getHeight(),
            0.0f
        );

        animation.setDuration(300);
        animation.setFillAfter(false);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }


    public static void slideTopViewTopToBottom(View view) {

        // Starts one height above its place and slides down into it, e.g. from -200 px to 0 for a
        // view 200 px tall.
        TranslateAnimation animation = new TranslateAnimation(
            0.0f,
            0.0f,
            -view.getHeight(),
            0.0f
        );

        animation.setDuration(300);
        animation.setFillAfter(false);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    public static void slideTopViewBottomToTop(View view) {

        TranslateAnimation animation = new TranslateAnimation(
            0.0f,
            0.0f,
            0.0f,
            -view.getHeight()
        );

        animation.setDuration(300);
        animation.setFillAfter(false);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
}
