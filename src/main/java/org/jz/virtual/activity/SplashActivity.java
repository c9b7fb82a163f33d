/*
 * Splash screen: shows an ad fragment in content_root and at the same time asks the network
 * manager for the start-page ad and for banner data. Back and home key events are consumed, so
 * back does not leave this screen.
 */
package org.jz.virtual.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import org.elrerel.virtual.R;
import org.jz.virtual.fragment.ADFragment;
import org.jz.virtual.fragment.BaseFragment;
import org.jz.virtual.net.NetInterfaceManager;

public class SplashActivity extends FragmentBaseActivity {

    private BaseFragment adFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        showAdFragment();
        NetInterfaceManager.getInstance().requestStartPageAd();
        NetInterfaceManager.getInstance().requestBanner(null);
    }

    private void showAdFragment() {
        adFragment = new ADFragment();
        showFragment(adFragment);
    }

    /**
     * Replaces whatever fragment is in content_root, so a second call swaps fragments; it also
     * stores the support manager in the inherited fragmentManager field.
     */
    protected void showFragment(BaseFragment fragment) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_root, fragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
