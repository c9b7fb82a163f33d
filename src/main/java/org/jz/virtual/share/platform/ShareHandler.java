/*
 * Base for the platform handlers: each subclass only fixes the target package, and share builds an
 * ACTION_SEND text intent aimed at that package alone.
 */
package org.jz.virtual.share.platform;

import android.content.Context;
import android.content.Intent;

import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.share.ShareContent;
import org.jz.virtual.share.ShareManager;

/**
 * Sends the content's text and url as text/plain to one platform's app.
 */
public class ShareHandler {
    private ShareContent content;
    private String packageName;

    public ShareHandler(ShareContent content, String packageName) {
        this.content = content;
        this.packageName = packageName;
    }

    public void share() {
        // Started from the application context, hence FLAG_ACTIVITY_NEW_TASK. A failure to start,
        // such as the app not being installed, is printed and otherwise ignored.
        Context context = SpaceApp.getInstance().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(ShareManager.MIME_TEXT);
        // Text and url are joined by one space, so text "Hi" with url "u" sends "Hi u".
        intent.putExtra(Intent.EXTRA_TEXT, content.getText() + " " + content.getUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage skips the system chooser, so only that app can receive the intent.
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
