/*
 * Lets a view holder react when a drag or swipe picks it up and when it is released.
 */
package org.jz.virtual.views.drag;

public interface ItemStateListener {
    void onItemSelected();

    void onItemClear();
}
