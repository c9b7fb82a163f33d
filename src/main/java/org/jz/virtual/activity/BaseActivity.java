/*
 * Base for the app's activities: subclasses supply initView, and every resume and pause is
 * reported to StatisticsHelper after the framework call.
 */
package org.jz.virtual.activity;

import android.app.Activity;

import org.jz.virtual.utils.StatisticsHelper;

/**
 * Base of the app's screens: each finds its views in initView, and every screen reports its
 * resume and pause to StatisticsHelper.
 */
public abstract class BaseActivity extends Activity {

    public abstract void initView();

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsHelper.onPause(this);
    }
}
