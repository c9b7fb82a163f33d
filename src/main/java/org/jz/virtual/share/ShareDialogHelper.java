/*
 * Drives the share UI for one activity. The constructor builds a grid dialog from the factory's
 * six built-in entries. showShareDialog then fills shareContent from string resources and rebuilds
 * the "more" action sheet from the system's ACTION_SEND text activities. While that is being
 * built, a progress dialog is shown; it is hidden again before the grid appears. A pick in the
 * grid either copies the link, opens the more sheet, or hands off to ShareManager.doShare. A pick
 * in the more sheet hands off to ShareManager.startShareIntent.
 */
package org.jz.virtual.share;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.elrerel.virtual.R;
import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.dialog.DialogHelper;
import org.jz.virtual.dialog.GridChoiceDialog;
import org.jz.virtual.dialog.MoreActionSheet;
import org.jz.virtual.dialog.ProgressDialog;
import org.jz.virtual.dialog.SingleChoiceDialog;
import org.jz.virtual.utils.ToastUtil;

public class ShareDialogHelper {

    /**
     * The same list is given to the grid adapter, so a picked position indexes directly into it.
     * setupShareDialog clears it before refilling.
     */
    private List<ShareItem> shareItems = new ArrayList<>();
    /**
     * Refilled by setupMoreDialog on every showShareDialog and shared with that sheet's adapter.
     */
    private List<ShareItem> moreItems = new ArrayList<>();

    private ShareItemFactory itemFactory = new ShareItemFactory();
    private GridChoiceDialog shareDialog;
    private MoreActionSheet moreDialog;
    /**
     * Created lazily. It is nulled on hide, so the next show builds a fresh one.
     */
    private ProgressDialog screenshotDialog;
    private Activity activity;
    /**
     * Set only in showShareDialog. copyShareLink and both pick listeners read it, so they rely on
     * showShareDialog having run first.
     */
    private ShareContent shareContent;

    public ShareDialogHelper(Activity activity) {
        this.activity = activity;
        // Building the grid here needs the activity for its resources and dialog context.
        setupShareDialog();
    }

    private void fillShareItems() {
        itemFactory.addDefaultItems(shareItems);
    }

    /**
     * 设置分享的Dialog
     */
    private void setupShareDialog() {
        shareItems.clear();
        fillShareItems();
        shareDialog = new GridChoiceDialog(activity);
        shareDialog.setTitle(R.string.share);
        shareDialog.setAdapter(new ShareItemAdapter(activity, shareItems));
        shareDialog.setPositiveButton(R.string.dialog_cancel, null);
        shareDialog.setOnItemPickListener(shareItemListener);
    }

    private GridChoiceDialog.GridItemPickListener shareItemListener = new GridChoiceDialog.GridItemPickListener() {

        @Override
        public void onItemPick(AdapterView<?> parent, View view, int position, long id) {
            ShareItem item = shareItems.get(position);
            // The dialog is dismissed before dispatching the action. Items whose action type
            // matches none of the three branches do nothing beyond closing it.
            shareDialog.dismiss();

            if (item.getActionType() == AcitonType.COPY) {
                copyShareLink();
            } else if (item.getActionType() == AcitonType.MORE) {
                showMoreDialog();
            } else if (item.getActionType() == AcitonType.SHARE) {
                // getInstance builds a new ShareManager (and a new helper) for the activity before
                // sharing through it.
                ShareManager.getInstance(activity).doShare(item, shareContent);
            }
        }
    };

    /**
     * 设置更多Dialog
     * @param shareType
     */
    private void setupMoreDialog(int shareType) {
        moreItems.clear();
        itemFactory.loadItems(moreItems, shareType);
        moreDialog = new MoreActionSheet(activity);
        moreDialog.setTitle(R.string.moreshare);
        ShareItemAdapter adapter = new ShareItemAdapter(activity, moreItems);
        adapter.setUseDividerLayout(true);
        moreDialog.setAdapter(adapter);
        moreDialog.setPositiveButton(R.string.dialog_cancel, null);
        moreDialog.setOnItemPickListener(moreItemListener);
    }

    private SingleChoiceDialog.ItemPickListener moreItemListener = new SingleChoiceDialog.ItemPickListener() {

        @Override
        public void onItemPick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps into moreItems, the same list this sheet's adapter shows.
            ShareItem item = moreItems.get(position);
            moreDialog.dismiss();

            ShareManager.getInstance(activity).startShareIntent(item, shareContent);
        }
    };

    private void ensureScreenshotDialog() {
        // A dialog is created only when none is held; hideScreenshotDialog clears the reference.
        if (screenshotDialog == null) {
            String msg = activity.getString(R.string.screen_shot_operator);
            screenshotDialog = DialogHelper.showProgress(activity, msg);
        }
    }

    public void showScreenshotDialog() {
        ensureScreenshotDialog();
        // Calls build().show() only if the dialog is not already showing, which prevents a double
        // show.
        if (screenshotDialog != null && !screenshotDialog.isShowing()) {
            screenshotDialog.build().show();
        }
    }

    public void hideScreenshotDialog() {
        // The reference is dropped only after a dismiss, so a dialog that is not showing is kept
        // and reused.
        if (screenshotDialog != null && screenshotDialog.isShowing()) {
            screenshotDialog.dismiss();
            screenshotDialog = null;
        }
    }

    private void copyShareLink() {
        // A null or empty URL falls back to the share_website_url string resource.
        if (TextUtils.isEmpty(shareContent.getUrl())) {
            copyToClipboard(activity.getString(R.string.share_website_url));
        } else {
            copyToClipboard(shareContent.getUrl());
        }
    }

    private void copyToClipboard(final String shareLink) {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard's current text with the link.
        manager.setText(shareLink);
        ToastUtil.showToast(activity, "复制链接成功");
    }

    public void showShareDialog(ShareContent shareContent) {
        // Returns early while the grid is visible, so repeated taps do not rebuild the content or
        // the more sheet.
        if (shareDialog.isShowing()) {
            return;
        }
        showScreenshotDialog();

        this.shareContent = new ShareContent();
        // The image type goes to setupMoreDialog. The factory's query still asks for text/plain
        // receivers.
        this.shareContent.setType(ShareManager.TYPE_IMAGE);
        this.shareContent.setTitle(activity.getString(R.string.share_title));
        this.shareContent.setText(activity.getString(R.string.share_text));
        this.shareContent.setUrl(activity.getString(R.string.share_website_url));


        setupMoreDialog(this.shareContent.getType());

        hideScreenshotDialog();
        shareDialog.build().show();
    }

    private String saveIconToCache() {
        Application context = SpaceApp.getInstance();

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        String cacheDirPath = "/data/data/" + context.getPackageName() + "/shareCache/";
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists())
            cacheDir.mkdir();
        File file = new File(cacheDir, "jdb_icon.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file.getAbsolutePath();
    }

    private void showMoreDialog() {
        moreDialog.build().show();
    }

    public void dismissAll() {
        // Each dialog that exists is dismissed. The references are kept, so the dialogs can be
        // shown again.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }

        if (moreDialog != null) {
            moreDialog.dismiss();
        }

        if (screenshotDialog != null) {
            screenshotDialog.dismiss();
        }
    }
}
