/*
 * Receives, on every drag frame, whether the dragged holder is over the drop target, together with
 * that holder.
 */
package org.jz.virtual.views.drag;

import android.support.v7.widget.RecyclerView;

public interface DropTargetListener {
    /**
     * 拖拽item是否拖拽到指定停靠点
     * @param isOver 拖拽item是否拖拽到指定停靠点
     */
    void onDropTargetChanged(boolean isOver,
                             RecyclerView.ViewHolder dragHolder);
}
