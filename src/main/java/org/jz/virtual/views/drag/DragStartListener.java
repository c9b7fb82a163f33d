/*
 * Callback through which the adapter asks for a drag to start on a view holder.
 */
package org.jz.virtual.views.drag;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
