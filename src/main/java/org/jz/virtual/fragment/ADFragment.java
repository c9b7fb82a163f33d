/*
 * Shows the splash ad screen and then moves on to MainActivity exactly once. Once the host
 * activity exists, a SplashAd is created with a listener. Either that listener's finish callback
 * or an intent forwarded through handleIntent calls jumpToMain. jumpToMain uses the activity
 * captured in BaseFragment.onAttach, passes the ad's uri as the intent data when there is one, and
 * finishes the host.
 */
package org.jz.virtual.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.elrerel.virtual.R;
import org.jz.virtual.ad.SplashAd;
import org.jz.virtual.ad.AdData;
import org.jz.virtual.ad.AdListener;
import org.jz.virtual.activity.MainActivity;
import org.jz.virtual.utils.Logger;

public class ADFragment extends BaseFragment {

    private AdData adLoader;
    /**
     * Cleared by the first successful jumpToMain, so the ad callback and handleIntent together
     * start MainActivity at most once.
     */
    private boolean canNavigate = true;
    private String TAG = "ADFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "ADFragment onCreate ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null root, so layout params on the splash root are not
        // resolved against the container.
        return inflater.inflate(R.layout.splash, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "ADFragment onResume ");
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The listener field is already set by this point, because field initializers run before
        // any lifecycle callback.
        adLoader = new SplashAd(getActivity(), adListener);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "ADFragment onPause ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(TAG, "ADFragment onStop ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "ADFragment onDestroy ");
        canNavigate = true;
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFinished() {
            jumpToMain();
        }
    };

    /**
     * Synchronized because the ad listener and handleIntent can both reach it. The flag is checked
     * and cleared inside the lock, so a second caller finds canNavigate false and does nothing.
     */
    private synchronized void jumpToMain() {
        if (canNavigate && activity != null) {
            canNavigate = false;
            Intent intent = new Intent(activity, MainActivity.class);
            if (adLoader != null && adLoader.uri != null) {
                intent.setData(adLoader.uri);
            }
            activity.startActivity(intent);
            activity.finish();
        }
    }


    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        jumpToMain();
    }

}
