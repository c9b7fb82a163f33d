/*
 * Adapter that keeps a selected position, which is 0 until it is set.
 */
package org.jz.virtual.dialog;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {
    protected int selectedPosition;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
