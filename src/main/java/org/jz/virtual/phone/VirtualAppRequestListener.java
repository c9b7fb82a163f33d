/*
 * Receives install requests from VirtualCore with an APK path and intent. Only the requests that
 * InstallRequestHandler recognises are installed, asynchronously, and the rest are dropped.
 */
package org.jz.virtual.phone;

import android.app.Application;
import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;

import org.jz.virtual.install.InstallRequestHandler;

/**
 * Hands the engine's install requests to InstallRequestHandler.
 */
public class VirtualAppRequestListener implements VirtualCore.AppRequestListener {

    private final Application application;

    public VirtualAppRequestListener(Application application) {
        this.application = application;
    }

    @Override
    public void onRequestInstall(String path, Intent intent) {
        if (InstallRequestHandler.getInstance().isInstallRequest(intent)) {
            // Returns without waiting; the install goes on inside InstallRequestHandler.
            InstallRequestHandler.getInstance().installPackageAsync(path, intent);
        }
    }
}
