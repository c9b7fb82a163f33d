/*
 * Coordinates sharing for an activity. getInstance builds a new manager each time: it wraps a
 * ShareDialogHelper for that activity and initializes MobSDK. Built-in platform picks go through
 * doShare, which chooses a ShareHandler by ShareAppName and calls share. Picks from the system
 * list go through startShareIntent, which sends an explicit ACTION_SEND text intent to the chosen
 * component. The static instance and currentActivity are replaced by each getInstance call and
 * cleared by release.
 */
package org.jz.virtual.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;

import org.elrerel.virtual.R;
import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.share.platform.QQShareHandler;
import org.jz.virtual.share.platform.QZoneShareHandler;
import org.jz.virtual.share.platform.ShareHandler;
import org.jz.virtual.share.platform.WechatMomentsShareHandler;
import org.jz.virtual.share.platform.WechatShareHandler;
import org.jz.virtual.utils.ToastUtil;
import org.jz.virtual.utils.system.SystemInfo;

/**
 * 分享
 */
public class ShareManager {
    /**
     * Values for ShareContent.setType.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    public static final String MIME_TEXT = "text/plain";
    public static final String MIME_IMAGE = "image/*";
    private static final String SHARE_IMAGE_FILE_NAME = "share.png";
    /**
     * Delay, in milliseconds, before shareDelayed's task runs.
     */
    public static final int SHARE_DELAY_MS = 400;

    /**
     * Computed once, when the class is loaded.
     */
    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String sharePicturePath = externalStoragePath + File.separator + SHARE_IMAGE_FILE_NAME;

    private ShareDialogHelper shareDialogHelper;

    /**
     * Static, so it is shared by every manager; it is overwritten on each getInstance and cleared
     * by release.
     */
    private static Activity currentActivity;

    /**
     * Handler() binds to the looper of the constructing thread and throws if that thread has none,
     * so managers must be built on a looper thread.
     */
    private Handler handler = new Handler();
    private ShareHandler platformShare;


    private ShareManager(Activity activity) {
        shareDialogHelper = new ShareDialogHelper(activity);

        MobSDK.init(activity);
    }

    private static ShareManager instance;

    /**
     * Not a cached singleton: every call constructs a new manager and a new dialog helper, and
     * replaces the static instance.
     */
    public static ShareManager getInstance(Activity activity) {
        currentActivity = activity;
        instance = new ShareManager(currentActivity);
        return instance;
    }


    public void showShareDialog(ShareContent content) {
        shareDialogHelper.showShareDialog(content);
    }

    /**
     * Shows the progress dialog, then after SHARE_DELAY_MS runs onShareEnd on this manager's
     * handler thread.
     */
    public void shareDelayed(final ShareContent content) {
        shareDialogHelper.showScreenshotDialog();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onShareEnd(content);
            }
        }, SHARE_DELAY_MS);
    }

    protected void doShare(ShareItem item, ShareContent content) {
        // Skipped when there is no content, or when release has nulled the static instance and no
        // later getInstance has run.
        if (content != null && instance != null) {
            // Reset so that a name with no handler, such as null for copy or more, leaves nothing
            // to share.
            platformShare = null;
            selectPlatformHandler(item.getShareAppName(), content);
            if (platformShare != null) {
                platformShare.share();
            }
        }
    }

    protected void startShareIntent(ShareItem item, ShareContent shareContent) {
        // Uses the application context, so the intent carries FLAG_ACTIVITY_NEW_TASK (added in
        // createSendIntent). Exceptions while launching are printed, not rethrown.
        Context context = SpaceApp.getInstance().getApplicationContext();

        Intent intent = createIntent(item, shareContent);
        if (intent == null) {
            ToastUtil.showToast(context, context.getString(R.string.share_info_exception));
        } else {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ShareContent createContent(String s) {
        return createContent();
    }

    public ShareContent createContent() {
        return new ShareContent();
    }

    private void fillDefaultContent(ShareContent content) {
        content.setType(TYPE_TEXT);
        content.setTitle("标题");
        content.setText("内容");
        content.setUrl("http://www.baidu.com");
        content.setImagePath(getDefaultImagePath());
    }

    private void onShareStart(ShareContent shareContent) {
    }

    private void onShareEnd(ShareContent content) {
    }

    private String getDefaultImagePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(SystemInfo.getExternalStoragePath())
                .append(File.separator)
                .append(SHARE_IMAGE_FILE_NAME);
        return sb.toString();
    }

    private Intent createIntent(ShareItem info, ShareContent shareContent) {
        // Returns null when there is no content or item, or the URL is null or empty, because the
        // sent text must include the URL.
        if (shareContent == null || info == null || TextUtils.isEmpty(shareContent.getUrl())) {
            return null;
        }

        return createSendIntent(info, shareContent);
    }

    private Intent createSendIntent(ShareItem info, ShareContent shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TEXT);
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getText() + " " + shareContent.getUrl());

        // NEW_TASK is needed when starting an activity from a non-activity context.
        int flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.addFlags(flags);

        String packageName = info.getPackageName();
        // An explicit component from the resolved package and activity names sends the intent
        // straight to that target, without a chooser.
        ComponentName name = new ComponentName(packageName, info.getActivityName());
        intent.setPackage(packageName);
        intent.setComponent(name);
        return intent;
    }


    /**
     * Assigns platformShare for the four platform names. Any other value leaves the field
     * unchanged.
     */
    private void selectPlatformHandler(ShareAppName name, ShareContent shareContent) {
        if (name == ShareAppName.QQ) {
            platformShare = new QQShareHandler(shareContent);
        } else if (name == ShareAppName.Wechat) {
            platformShare = new WechatShareHandler(shareContent);
        } else if (name == ShareAppName.WechatMoments) {
            platformShare = new WechatMomentsShareHandler(shareContent);
        } else if (name == ShareAppName.QZONE) {
            platformShare = new QZoneShareHandler(shareContent);
        }
    }

    public enum ShareAppName {
        QZONE, QQ, Wechat, WechatMoments
    }


    public void hideShareDialog() {
        shareDialogHelper.dismissAll();
    }

    /**
     * Clears the helper and the static references. Later dialog calls on this object throw
     * NullPointerException, and doShare is skipped on any manager until getInstance runs again.
     */
    public void release() {
        try {
            shareDialogHelper = null;
            currentActivity = null;
            instance = null;
        } catch (Exception e) {

        }
    }

}
