/*
 * Builds the entries shown in the share dialogs. addDefaultItems appends a fixed set of six
 * built-in entries: four platforms, copy and more. loadItems queries PackageManager for activities
 * that accept ACTION_SEND text/plain and turns each into a ShareItem with its icon, label and sort
 * index. It drops any whose package name contains a keyword from the share_item_sort string array.
 * The same keyword array is used both for that exclusion and for the sort index. The context comes
 * from SpaceApp, so the application must exist before this factory is constructed.
 */
package org.jz.virtual.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.elrerel.virtual.R;
import org.elrerel.virtual.SpaceApp;

public class ShareItemFactory {
    /**
     * Scratch list: cleared on each loadItems call, filled, then appended to the caller's list.
     */
    private List<ShareItem> moreShareItems = new ArrayList<ShareItem>();
    private List<ShareItem> defaultItems = new ArrayList<ShareItem>();

    /**
     * Field initializers run before the constructor body, so context is already set when
     * sortStrings is loaded.
     */
    private Context context = SpaceApp.getInstance().getApplicationContext();

    private String[] sortStrings;


    public ShareItemFactory() {
        sortStrings = context.getResources().getStringArray(R.array.share_item_sort);
    }

    /**
     * -1 until loadItems stores the caller's share type.
     */
    private int shareType = -1;

    /**
     * Appends without clearing, in a fixed order: moments, wechat, qzone, qq, copy, more. The
     * caller must clear the list first to avoid duplicates. Copy and more carry no ShareAppName.
     */
    public void addDefaultItems(List<ShareItem> shareItems) {
        // 把微信朋友圈添加到shareItem中
        ShareItem wechatMomentsItem = new ShareItem();
        String wechatMomentsName = getString(R.string.wechatmoments);
        wechatMomentsItem.setIcon(getDrawable(R.drawable.share_pengyouquan));
        wechatMomentsItem.setLabel(wechatMomentsName);
        wechatMomentsItem.setActionType(AcitonType.SHARE);
        wechatMomentsItem.setShareAppName(ShareManager.ShareAppName.WechatMoments);

        ShareItem wechatItem = new ShareItem();
        String wechatName = getString(R.string.wechat);
        wechatItem.setIcon(getDrawable(R.drawable.share_weixin));
        wechatItem.setLabel(wechatName);
        wechatItem.setActionType(AcitonType.SHARE);
        wechatItem.setShareAppName(ShareManager.ShareAppName.Wechat);

        ShareItem qzoneItem = new ShareItem();
        String qzoneName = getString(R.string.qzone);
        qzoneItem.setIcon(getDrawable(R.drawable.share_qqkongjian));
        qzoneItem.setLabel(qzoneName);
        qzoneItem.setActionType(AcitonType.SHARE);
        qzoneItem.setShareAppName(ShareManager.ShareAppName.QZONE);

        ShareItem qqItem = new ShareItem();
        String qqName = getString(R.string.qq);
        qqItem.setIcon(getDrawable(R.drawable.share_qqhaoyou));
        qqItem.setLabel(qqName);
        qqItem.setActionType(AcitonType.SHARE);
        qqItem.setShareAppName(ShareManager.ShareAppName.QQ);

        ShareItem copyLinkItem = new ShareItem();
        String copyLinkName = getString(R.string.copy);
        copyLinkItem.setIcon(getDrawable(R.drawable.share_fuzhi));
        copyLinkItem.setLabel(copyLinkName);
        copyLinkItem.setActionType(AcitonType.COPY);

        ShareItem moreItem = new ShareItem();
        String moreName = getString(R.string.more);
        moreItem.setIcon(getDrawable(R.drawable.share_gengduo));
        moreItem.setLabel(moreName);
        moreItem.setActionType(AcitonType.MORE);

        shareItems.add(wechatMomentsItem);
        shareItems.add(wechatItem);
        shareItems.add(qzoneItem);
        shareItems.add(qqItem);
        shareItems.add(copyLinkItem);
        shareItems.add(moreItem);
    }

    /**
     * Appends to the caller's list without clearing it; ShareDialogHelper clears its list before
     * calling.
     */
    public void loadItems(List<ShareItem> shareItems, int shareType) {
        this.shareType = shareType;

        List<ResolveInfo> resolveItems = queryShareActivities();
        moreShareItems.clear();
        addResolvedItems(resolveItems);
        shareItems.addAll(moreShareItems);
    }

    private void addResolvedItems(List<ResolveInfo> resolveItems) {
        // When no activity matches the query, nothing is added.
        if (!resolveItems.isEmpty()) {
            int size = resolveItems.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo item = resolveItems.get(i);

                ShareItem shareItem = toShareItem(item);
                if (!isExcluded(shareItem)) {
                    moreShareItems.add(shareItem);
                }
            }
        }
    }

    /**
     * Matching is by substring: with a keyword "abc", a package "com.abc.x" is excluded. The
     * package name, not the activity name, is tested here.
     */
    private boolean isExcluded(ShareItem shareItem) {
        int len = sortStrings.length;
        boolean isExcluded = false; // 返回值
        String pkgName = shareItem.getPackageName();

        for (int i = 0; i < len; i++) {
            if (pkgName.contains(sortStrings[i])) {
                isExcluded = true;
                break;
            }
        }
        return isExcluded;
    }

    /**
     * Resolved items get no action type or ShareAppName; the more sheet launches them by component
     * instead.
     */
    private ShareItem toShareItem(ResolveInfo resolveInfo) {
        ShareItem item = new ShareItem();

        ActivityInfo activityInfo = resolveInfo.activityInfo;
        Drawable icon = loadIcon(activityInfo);
        String label = loadLabel(resolveInfo);
        String actName = activityInfo.name;

        int index = indexOfKeyword(actName);

        item.setPackageName(activityInfo.packageName);
        item.setActivityName(actName);
        item.setIcon(icon);
        item.setLabel(label);
        item.setSortIndex(index);
        return item;
    }

    /**
     * 获取icon
     */
    private Drawable loadIcon(ActivityInfo activityInfo) {
        // A null icon falls back to the app's ic_launcher drawable.
        PackageManager pacMan = context.getPackageManager();
        Drawable drawable = activityInfo.loadIcon(pacMan);

        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
        }

        return drawable;
    }

    private String loadLabel(ResolveInfo info) {
        CharSequence sequence = null;
        String label = null;

        PackageManager pacMan = context.getPackageManager();
        String pkgName = info.activityInfo.packageName;
        int labelRes = info.labelRes;
        // First tries the resolve label resource from the target app's own resources. Any failure
        // is swallowed and leaves label null.
        if (pkgName != null && labelRes != 0) {
            try {
                Resources resources = pacMan.getResourcesForApplication(pkgName);
                label = resources.getString(labelRes);
            } catch (Exception e) {
            }
        }

        // A null or empty label falls back to the activity's loadLabel.
        if (TextUtils.isEmpty(label)) {
            sequence = info.activityInfo.loadLabel(pacMan);
            label = sequence.toString();
        }
        return label;
    }

    // 未匹配时，有关键字则返回关键字个数，没有关键字则返回-1
    private int indexOfKeyword(String actName) {
        // Example with keywords {"a","b","c"} and a name containing "b" but not "a": at i=0 there
        // is no match and index becomes 3; at i=1 it returns 1. A name with no keyword returns 3.
        int index = -1;
        int len = sortStrings.length;
        for (int i = 0; i < len; i++) {
            if (actName.contains(sortStrings[i])) {
                return i;
            }
            index = len;
        }
        return index;
    }

    /**
     * 查询可接收文本分享的Activity
     */
    private List<ResolveInfo> queryShareActivities() {
        // Asks for activities that handle ACTION_SEND with text/plain in the default category,
        // with no extra query flags.
        Intent queryIntent = new Intent(Intent.ACTION_SEND, null);
        queryIntent.setType(ShareManager.MIME_TEXT);
        queryIntent.addCategory(Intent.CATEGORY_DEFAULT);

        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(queryIntent, 0);
    }

    private String getString(int resId) {
        Resources resources = context.getResources();
        return resources.getString(resId);
    }

    private Drawable getDrawable(int resId) {
        Resources resources = context.getResources();
        // Uses Resources.getDrawable without a theme argument.
        return resources.getDrawable(resId);
    }

}
