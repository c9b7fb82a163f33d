/*
 * Application entry point that starts the virtual engine and statistics during attach, then hands
 * the rest of setup to SpaceApp once the process is created.
 */
package org.elrerel.virtual;

import android.app.Application;
import android.content.Context;

import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.StatisticsHelper;

public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SpaceApp.attachBaseContext(base);
        StatisticsHelper.init(this);

        // Installs an adapter so code holding SpaceApp's StatisticsLib reaches StatisticsHelper;
        // it is registered after StatisticsHelper.init.
        SpaceApp.setStatisticsLib(new StatisticsLib() {
            @Override
            public void onEvent(Context context, String name) {
                StatisticsHelper.onEvent(context, name);
            }

            @Override
            public void onEventWithLabel(Context context, String name, String label) {
                StatisticsHelper.onEventWithLabel(context, name, label);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("devuser", "BaseApplication onCreate");
        // Runs after attachBaseContext, so VirtualCore.startup has already been attempted before
        // init calls initialize.
        SpaceApp.init(this);
    }


}
