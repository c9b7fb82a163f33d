/*
 * Binds a list of banner ads to the Banner view found in the given root. The image urls are copied
 * out in list order, so a tapped position indexes straight back into the list for that ad's url.
 * The banner library loads the images through BannerImageLoader and starts cycling.
 */
package org.jz.virtual.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.elrerel.virtual.R;
import org.jz.virtual.activity.DetailsActivity;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.utils.BannerImageLoader;

/**
 * Fills the home screen's banner with the cached banner ads. A tap on an ad with a url opens it in
 * DetailsActivity; without ads the banner is hidden.
 */
public class BannerViewManager {

    private Banner banner;
    private Activity activity;

    public BannerViewManager(View rootView, Activity activity) {
        this.activity = activity;
        banner = rootView.findViewById(R.id.banner);
    }

    public void setBannerAd(final List<BannerADBean> list) {
        if (list == null || list.isEmpty()) {
            // Hidden rather than left showing old images; a later call with ads makes it visible
            // again.
            banner.setVisibility(View.GONE);
            return;
        }
        List<String> images = new ArrayList<>();
        for (BannerADBean bean : list) {
            images.add(bean.getImage());
        }
        banner.setImageLoader(new BannerImageLoader())
                .setImages(images)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // list is final, so this listener reads from exactly the list whose images
                        // were shown.
                        String url = list.get(position).getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(activity, DetailsActivity.class);
                            // DetailsActivity loads the page from the intent's data URI.
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        }
                    }
                })
                .start();
        banner.setVisibility(View.VISIBLE);
    }
}
