/*
 * Lighter setup: stores the Application and initializes VirtualCore only, without downloader or
 * update service.
 */
package org.elrerel.virtual;

import android.app.Application;

public class SpaceAppInitializer extends SpaceApp{

    public static void initApplication(Application application) {
        mApplication = application;
        initVirtualCore();
    }
}
