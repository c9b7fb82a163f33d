/*
 * Base fragment that keeps the Activity it was attached to and gives subclasses an empty hook for
 * forwarded intents.
 */
package org.jz.virtual.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected Activity activity;
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context;
    }

    public void handleIntent(Intent intent) {
    }
}
