/*
 * Settings screen: the title bar closes it, and its rows open feedback, show the share dialog,
 * check for an upgrade, or only show a toast for the about row; it also displays the app's version
 * name. One click listener dispatches on view id for every row. onCreate sets the layout before
 * initView looks up views, and shareManager is assigned after that but before any click can reach
 * it.
 */
package org.jz.virtual.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import org.elrerel.virtual.R;
import org.jz.virtual.share.ShareManager;
import org.jz.virtual.upgrade.UpgradeManager;
import org.jz.virtual.utils.EventKeys;
import org.jz.virtual.utils.StatisticsHelper;
import org.jz.virtual.utils.ToastUtil;

public class SettingActivity extends BaseActivity {
    private TextView titleView;
    private LinearLayout appBarLayout;
    private Context context;
    private LinearLayout feedbackLayout;
    private LinearLayout upgradeLayout;
    private LinearLayout aboutLayout;
    private LinearLayout settingShareLayout;

    private ShareManager shareManager;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Shared by the title bar and all four rows; ids that match no case do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_bar_title_parent:
                    finish();
                    break;
                case R.id.setting_feedback:
                    FeedbackAPI.openFeedbackActivity(context);
                    break;
                case R.id.setting_share:
                    shareManager.showShareDialog(null);
                    break;
                case R.id.setting_upgrade_layout:
                    // Starts an upgrade check for this context and records a statistics event.
                    UpgradeManager.getInstance().checkUpgrade(context);
                    StatisticsHelper.onEvent(context, EventKeys.EVENT_CHECK_UPDATE);
                    break;
                case R.id.seting_about:
                    ToastUtil.showToast(SettingActivity.this, "功能暂未开放,敬请期待！");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.setting_activity_layout);
        initView();

        shareManager = ShareManager.getInstance(this);
    }

    @Override
    public void initView() {
        appBarLayout = findViewById(R.id.app_bar_title_parent);
        appBarLayout.setOnClickListener(clickListener);
        titleView = findViewById(R.id.app_bar_title);
        feedbackLayout = findViewById(R.id.setting_feedback);
        settingShareLayout = findViewById(R.id.setting_share);
        upgradeLayout = findViewById(R.id.setting_upgrade_layout);
        aboutLayout = findViewById(R.id.seting_about);

        feedbackLayout.setOnClickListener(clickListener);
        settingShareLayout.setOnClickListener(clickListener);
        upgradeLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);

        // The feedback SDK is set up with a key from resources each time the screen is created,
        // before any tap on the feedback row can open it.
        FeedbackAPI.initAnnoy(getApplication(), getResources().getString(R.string.ali_baichuan_feedback_key));

        titleView.setText(getString(R.string.setting));
        showVersionName();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the versionName of this app's own package; a NameNotFoundException is printed and
     * leaves the text as the layout set it.
     */
    private void showVersionName() {
        TextView versionView = findViewById(R.id.setting_version_name);
        try {
            versionView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
