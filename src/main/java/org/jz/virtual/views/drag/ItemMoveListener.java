/*
 * Receives drag moves between adapter positions and swipe dismissals from the touch helper
 * callback.
 */
package org.jz.virtual.views.drag;

public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
