/*
 * Static helpers that start view animations or load XML animations for dialogs. The bounce helpers
 * animate translationX or translationY from an offset back to 0 over 2200 ms with a
 * BounceInterpolator, so the view comes to rest at its layout position. The scale-down helpers
 * load animation resources and return them without starting them; the caller must start them on a
 * view. The finite one dismisses the given dialog when it ends.
 */
package com.ralvatro.amp3converter.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;

import com.ralvatro.amp3converter.R;

public class AnimationTools {

    /*
            @ Create bounce animations for Buttons
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void makeAnimationButtonsBounceStartFromRight(View view, float xFrom, long delay) {
        BounceInterpolator bounceInterpolator = new BounceInterpolator();
        // For example, an xFrom of 300 starts the view 300 px to the right and bounces it back to
        // 0 after the given delay in milliseconds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", xFrom, 0);
        animator.setInterpolator(bounceInterpolator);
        animator.setStartDelay(delay);
        animator.setDuration(2200);
        animator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void makeAnimationButtonsBounceStartFromUp(View view, float yFrom, long delay) {
        BounceInterpolator bounceInterpolator = new BounceInterpolator();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "translationY", yFrom * -1, 0);
        animator.setInterpolator(bounceInterpolator);
        animator.setStartDelay(delay);
        animator.setDuration(2200);
        animator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void makeAnimationButtonsBounceStartFromDown(View view, float yFrom, long delay) {
        BounceInterpolator bounceInterpolator = new BounceInterpolator();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "translationY", yFrom, 0);
        animator.setInterpolator(bounceInterpolator);
        animator.setStartDelay(delay);
        animator.setDuration(2200);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void makeAnimationButtonsBounceStartFromLeft(View view) {
        BounceInterpolator bounceInterpolator = new BounceInterpolator();
        // Fixed start 200 px to the left with no delay, unlike the other bounce helpers.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -200, 0);
        animator.setInterpolator(bounceInterpolator);
        animator.setDuration(2200);
        animator.start();
    }

    /*
            @ Loading... Scale down animation.
     */



    public static Animation makeAnimationScaleDown(Context context, final Dialog dialog) {
        final Animation a = AnimationUtils.loadAnimation(context, R.anim.scaledown);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog closes only when the scale-down finishes, which requires the returned
                // animation to be started on a view.
                dialog.dismiss();
            }

        });
        return a;
    }

    /*
            @ Loading... Scale down infinite animation.
     */

    public static Animation makeAnimationScaleDownInfinite(Context context) {
        // Takes no dialog, and every listener callback is empty, so closing any dialog is left to
        // the caller; how often it repeats comes from the resource.
        final Animation a = AnimationUtils.loadAnimation(context, R.anim.scaleinfinite);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

        });
        return a;
    }
}
