/* Stand-in for the app-virtualisation engine's VActivityManager (not served by any registry): guest apps
 * cannot run here, so starting one only records the launch and reports it opened (see VirtualCore). */
package com.lody.virtual.client.ipc;

import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;

public class VActivityManager {
    private static final VActivityManager INSTANCE = new VActivityManager();

    public static VActivityManager get() {
        return INSTANCE;
    }

    /** Throws for a null intent or a package that is not installed. */
    public void startActivity(Intent intent, int userId) {
        VirtualCore.get().onActivityStarted(intent, userId);
    }
}
