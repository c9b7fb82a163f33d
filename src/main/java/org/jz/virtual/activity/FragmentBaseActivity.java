/*
 * FragmentActivity base with one shared fragmentManager field, which stays null until a subclass
 * assigns it.
 */
package org.jz.virtual.activity;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the screens made of support fragments. Subclasses set fragmentManager before they use
 * it.
 */
public class FragmentBaseActivity extends FragmentActivity {

    protected FragmentManager fragmentManager;
}
