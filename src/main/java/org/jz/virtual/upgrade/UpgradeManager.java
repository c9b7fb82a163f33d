/*
 * Eagerly created singleton over NetInterfaceManager's version request. Both entry points build
 * the same request and differ only in whether the no-new-version state is toasted. A returned item
 * opens the upgrade dialog, whose button starts the APK download through DownloadHelper.
 */
package org.jz.virtual.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.volley.Response;

import org.elrerel.virtual.R;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.dialog.DialogClickListener;
import org.jz.virtual.dialog.DialogHelper;
import org.jz.virtual.download.DownloadHelper;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.ToastUtil;

/**
 * Asks the server for a newer version. A new version shows the upgrade dialog; "no new version"
 * is toasted only when the user asked from the settings row.
 */
public class UpgradeManager {
    private static UpgradeManager instance = new UpgradeManager();

    /**
     * Bound to the main looper, so posts made from the network thread reach the UI.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static UpgradeManager getInstance() {
        return instance;
    }

    /**
     * Quiet check at start.
     */
    public void init(Activity activity) {
        requestUpgrade(activity, false);
    }

    /**
     * Check asked for by the user.
     */
    public void checkUpgrade(Context context) {
        requestUpgrade(context, true);
    }

    private void requestUpgrade(final Context context, final boolean showNoNewVersion) {
        UpgradeCallBack callBack = new UpgradeCallBack() {
            @Override
            public void onStateChanged(UpgradeState state) {
                // Called on the network thread, so the toast is posted to the main thread.
                if (showNoNewVersion && state == UpgradeState.HAS_NOT_NEW_VERSION) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, context.getString(R.string.upgrade_no_new_version));
                        }
                    });
                }
            }
        };
        // Both the state callback and the item listener are passed; only the item listener opens
        // the dialog.
        NetInterfaceManager.getInstance().requestAppUp(callBack, new Response.Listener<AppUpItem>() {
            @Override
            public void onResponse(AppUpItem item) {
                showUpgradeDialog(context, item);
            }
        }, null);
    }

    private void showUpgradeDialog(Context context, final AppUpItem item) {
        // Saved under the package name plus ".apk", so a package a.b gives a.b.apk.
        final String fileName = context.getPackageName() + ".apk";
        DialogHelper.showUpgradeDialog(context, new DialogClickListener() {
            @Override
            public void onClick(View view) {
                // item is final, so this click can read its url long after the response arrived.
                DownloadHelper.getInstance().download(item.getDownloadUrl(), fileName, false);
            }
        }, item.getChangelog());
    }
}
