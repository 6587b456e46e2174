package com.evlazo.android.fragment;

/**
 * The app's splash screen, as created by BaseSplashFragment.newInstance.
 */
public class SplashFragment extends BaseSplashFragment {

    public SplashFragment() {
    }
}
