/*
 * Unity player view that owns a splash view, fades it out once CallBackRemoveView is invoked, and
 * removes the splash when the fade ends. setSplash must be called before that callback, because
 * the callback uses the view and the animation that setSplash sets.
 */
package com.drararix.x3dgame;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.unity3d.player.UnityPlayer;

public class X3DGamePlayer extends UnityPlayer {

    private AnimationSet animationSet;
    private Animation alphaAnimation;
    private View mSplash;

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs when the fade finishes and takes the splash out of the view tree; until then
            // fill-after holds it at alpha 0.
            removeView(mSplash);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    private Context mContext;

    public X3DGamePlayer(Context context) {
        super(context);
        this.mContext = context;
        Log.d("gamebase", "X3dGamePlayer()");
    }

    public void setSplash(View splash) {
        this.mSplash = splash;
        alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        // The duration set on the set applies to its child, so the fade from opaque to transparent
        // lasts 500 ms and starts slowly under the accelerate interpolator.
        animationSet.setDuration(500);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(animationListener);
    }

    @Override
    public void CallBackRemoveView() {
        super.CallBackRemoveView();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSplash.startAnimation(animationSet);
            }
        });
    }
}
