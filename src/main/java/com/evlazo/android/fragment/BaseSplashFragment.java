/*
 * Splash screen fragment that animates the logo and tells the host activity when the splash is
 * done, keeping it visible for at least MINIMUM_SPLASH_DELAY milliseconds. onCreateView records
 * the start time and creates the Handler. finishSplash then posts mSplashRunnable after whatever
 * part of the minimum remains. The runnable calls onSplashFinished only if the activity implements
 * OnSplashFragmentCallback. onDestroy removes any pending runnable, so no callback arrives after
 * the fragment is destroyed.
 */
package com.evlazo.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evlazo.android.R;
import com.evlazo.android.service.OnSplashFragmentCallback;
import com.evlazo.android.service.SplashInterface;

public class BaseSplashFragment extends BaseFragment implements SplashInterface {

    public static final long MINIMUM_SPLASH_DELAY = 2500;

    public static final String INTENT_KEY_DELAY_IN_MILISECONDS = "DELAY_IN_MILIS";
    public OnSplashFragmentCallback mOnSplashFragmentCallback;

    public Handler mSplashHandler;
    public long mOnCreateStartTime;

    public BaseSplashFragment() {
    }

    /**
     * Builds a SplashFragment rather than this class and stores the delay under
     * INTENT_KEY_DELAY_IN_MILISECONDS; this class never reads that argument.
     */
    public static SplashFragment newInstance(long delayInMiliseconds) {
        SplashFragment splashFragment = new SplashFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(INTENT_KEY_DELAY_IN_MILISECONDS, delayInMiliseconds);
        splashFragment.setArguments(arguments);
        return splashFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity lacks the interface, the callback stays null and the splash ends without
        // notifying anyone.
        if (activity instanceof OnSplashFragmentCallback) {
            mOnSplashFragmentCallback = (OnSplashFragmentCallback) activity;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Fade animators are used from Lollipop on; earlier versions fall back to the default
        // animator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            if (enter) {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
            } else {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_out);
            }
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash, container, false);

        mOnCreateStartTime = System.currentTimeMillis();

        ImageView logoImageView = v.findViewById(R.id.splashlogo);
        // The Handler is created on the thread running onCreateView, so the runnable is later
        // posted to that thread.
        mSplashHandler = new Handler();

        Animation fallDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down);
        logoImageView.startAnimation(fallDownAnimation);

        overrideFonts(getActivity(), v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mSplashHandler != null) {
            mSplashHandler.removeCallbacks(mSplashRunnable);
        }
    }

    private long calculateMinimumSplashDelay() {

        long delayFromOnCreate = System.currentTimeMillis() - mOnCreateStartTime;

        // Example: finishSplash called 900 ms after onCreateView waits 1600 ms more; called after
        // 3000 ms, it posts with no delay.
        if(delayFromOnCreate < MINIMUM_SPLASH_DELAY) {
            delayFromOnCreate = MINIMUM_SPLASH_DELAY - delayFromOnCreate;
        } else {
            delayFromOnCreate = 0;
        }

        return delayFromOnCreate;
    }

    @Override
    public void finishSplash() {
        // Before onCreateView the handler is null, so the request is dropped rather than deferred.
        if(mSplashHandler != null) {
            mSplashHandler.postDelayed(mSplashRunnable, calculateMinimumSplashDelay());
        }
    }

    private final Runnable mSplashRunnable = new Runnable() {
        @Override
        public void run() {
            if(mOnSplashFragmentCallback != null) {
                mOnSplashFragmentCallback.onSplashFinished();
            }
        }
    };
}
