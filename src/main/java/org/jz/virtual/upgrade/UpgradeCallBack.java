/*
 * Two-state result of a version check, passed to a single callback method.
 */
package org.jz.virtual.upgrade;

/**
 * Told by AppUpParser, on the network thread, whether the server has a newer version.
 */
public interface UpgradeCallBack {

    enum UpgradeState {
        HAS_NEW_VERSION, HAS_NOT_NEW_VERSION
    }

    void onStateChanged(UpgradeState state);
}
