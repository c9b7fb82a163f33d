/*
 * Builds a browser user-agent string from the device's OS release and model, and applies a fixed
 * set of WebSettings values. registerSettings configures a WebSettings object and remembers it
 * through a weak reference. Whenever any shared preference changes, the listener reapplies text
 * zoom, geolocation and image loading to every remembered instance still alive. configureWebView
 * applies a similar set directly to a WebView without registering it. The single instance is built
 * when the class loads, which also registers the listener.
 */
package org.jz.virtual.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.network.NetworkChecker;
import org.jz.virtual.utils.system.SystemInfo;

/**
 * WebSettingsManager作用
 * 1.修改浏览器UA标识，2.管理WebView和WebSettings的参数
 */
public class WebSettingsManager {
    private static final String LOG_TAG = "BrowserSettings";
    private static final String DATABASES_DIR = "databases";
    private static final String GEOLOCATION_DIR = "geolocation";
    private static final String APPCACHE_DIR = "appcache";

    /**
     * buildUserAgent fills the first %s with the OS release and the second with the device model.
     */
    private static final String USER_AGENT_TEMPLATE = "Mozilla/5.0 " +
            "(Linux; Android %s; %s Build/MRA58N) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) " +
            "Chrome/46.0.2490.76 Mobile Safari/537.36";

    /**
     * Text zoom is a percentage, so 100 leaves text unscaled. Both setup paths and every
     * preference refresh reset it to this value.
     */
    public static final int DEFAULT_TEXT_ZOOM = 100;

    public static final String NO_IMAGE_MODE_KEY = "no_image_mode";

    private String userAgent;

    private String appCachePath;

    /**
     * Created eagerly, so the constructor, and with it the preference registration, runs when the
     * class is first loaded; PreferenceUtils must be usable by then.
     */
    private static WebSettingsManager INSTANCE = new WebSettingsManager();

    public static WebSettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners. An anonymous listener with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            WebSettingsManager.this.onPreferenceChanged(key);
        }
    };

    /**
     * Weak references let registered WebSettings, and the WebViews behind them, be
     * garbage-collected. Cleared entries are pruned lazily in onPreferenceChanged, and all access
     * synchronizes on the list itself.
     */
    private LinkedList<WeakReference<WebSettings>> webSettingsRefs = new LinkedList<>();

    private WebSettingsManager() {
        PreferenceUtils.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public String getUserAgent() {
        // isEmpty covers both null and the empty string, so the string is built once and then
        // reused.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = buildUserAgent();
        }
        Logger.i(LOG_TAG, "ua = " + userAgent);
        return userAgent;
    }

    public static String buildUserAgent() {
        return String.format(USER_AGENT_TEMPLATE, SystemInfo.getOsRelease(), SystemInfo.getModel());
    }


    /**
     * The key is ignored: any preference change reapplies the common settings to every live
     * instance. The iterator's remove makes pruning legal during iteration.
     */
    private void onPreferenceChanged(String preferenceKey) {//设置项改变时应用新设置
        synchronized (webSettingsRefs) {
            Iterator<WeakReference<WebSettings>> iter = webSettingsRefs.iterator();
            while (iter.hasNext()) {
                WeakReference<WebSettings> ref = iter.next();
                WebSettings webSettings = ref.get();
                if (webSettings == null) {
                    iter.remove();
                    continue;
                }

                refreshSettings(webSettings, preferenceKey);
            }
        }
    }

    public void registerSettings(WebSettings webSettings) {
        synchronized (webSettingsRefs) {
            // The full setup runs first, then the common settings, then the reference is stored.
            // All of this happens under the lock, so a concurrent preference change never sees a
            // half-registered instance.
            applyWebSettings(webSettings);

            applyCommonSettings(webSettings);

            webSettingsRefs.add(new WeakReference<>(webSettings));
        }
    }

    /**
     * These three settings are the only ones kept in step with preference changes; the rest of
     * applyWebSettings is not reapplied by this class.
     */
    private void applyCommonSettings(WebSettings webSettings) {//普通设置
        webSettings.setTextZoom(DEFAULT_TEXT_ZOOM);

        webSettings.setGeolocationEnabled(isGeolocationEnabled());

        applyImageLoading(webSettings);
    }

    public boolean isGeolocationEnabled() {//允许地理定位
        return true;
    }

    private void refreshSettings(WebSettings webSettings, String key) {
        applyCommonSettings(webSettings);
    }

    private void applyUserAgent(WebSettings webSettings) {//使用修改过的ua
        webSettings.setUserAgentString(getUserAgent());
    }

    /**
     * Applies a smaller set than applyWebSettings, with no zoom, multiple windows or password
     * saving. These settings are not registered, so later preference changes do not reach this
     * WebView.
     */
    private void applyToWebView(WebView webView) {//应用到webview
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setNeedInitialFocus(false);

        webSettings.setEnableSmoothTransition(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // These two setters exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        webSettings.setUserAgentString(getUserAgent());
        webSettings.setTextZoom(DEFAULT_TEXT_ZOOM);

        applyStorageSettings(webSettings);

        applyImageLoading(webSettings);
    }

    public void configureWebView(WebView webView) {//配置webview
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        applyToWebView(webView);
    }

    /**
     * The SetJavaScriptEnabled lint check is suppressed for this method, which turns JavaScript
     * on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void applyWebSettings(WebSettings webSettings) {
        webSettings.setGeolocationEnabled(isGeolocationEnabled());//允许地理定位
        webSettings.setJavaScriptEnabled(true);//允许加载js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setTextZoom(DEFAULT_TEXT_ZOOM);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setNeedInitialFocus(false);

        webSettings.setSupportMultipleWindows(true);//支持多窗口
        webSettings.setEnableSmoothTransition(true);//启用平滑过渡
        webSettings.setAllowContentAccess(true);//允许访问内容
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//不显示缩放按钮
        webSettings.setUseWideViewPort(true);//采用大视图
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//优先渲染

        webSettings.setSavePassword(true);//保存密码
        webSettings.setSaveFormData(true);//保存表单数据

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);//禁止file URL跨域访问
            webSettings.setAllowFileAccessFromFileURLs(false);//禁止file URL访问其他文件
        }

        webSettings.setUserAgentString(getUserAgent());//设置自定义的ua

        applyStorageSettings(webSettings);

        applyImageLoading(webSettings);
    }

    private void applyImageLoading(WebSettings webSettings) {
        // The computed flag is also written to preferences under "key_load_image_able",
        // overwriting it on every apply.
        boolean noImageMode = PreferenceUtils.getBoolean(NO_IMAGE_MODE_KEY);
        boolean loadsImages = shouldLoadImages(noImageMode);
        PreferenceUtils.putBoolean("key_load_image_able", loadsImages);
        webSettings.setLoadsImagesAutomatically(loadsImages);
    }

    public boolean shouldLoadImages(boolean noImageMode) {
        int currentNetworkType = NetworkChecker.getInstance().getNetworkType(SpaceApp.getInstance());
        // 无图模式只在网络类型为 2 时生效
        boolean isNoImageNetwork = 2 == currentNetworkType;

        // E.g. no-image mode on with network type 2 gives false. The same mode on any other type,
        // or the mode off, gives true.
        final boolean shouldNotLoad = noImageMode && isNoImageNetwork;

        return !shouldNotLoad;
    }

    private void applyStorageSettings(WebSettings webSettings) {//存储相关设置
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);//启用数据库
        webSettings.setDomStorageEnabled(true);//启用DOM存储
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAppCachePath(getAppCachePath());
        // getDir creates each private directory under the app's data directory if it does not yet
        // exist.
        webSettings.setDatabasePath(SpaceApp.getInstance().getDir(DATABASES_DIR, Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(SpaceApp.getInstance().getDir(GEOLOCATION_DIR, Context.MODE_PRIVATE).getPath());
    }

    private String getAppCachePath() {
        if (appCachePath == null) {
            appCachePath = SpaceApp.getInstance().getDir(APPCACHE_DIR, Context.MODE_PRIVATE).getPath();
        }
        return appCachePath;
    }

    /**
     * This and the following clear methods act on process-wide WebView singletons, so they affect
     * every WebView in the app, registered or not.
     */
    public void clearIcons() {
        WebIconDatabase.getInstance().removeAllIcons();
    }

    public void clearWebStorage() {
        WebStorage.getInstance().deleteAllData();
    }

    public void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    public void clearFormData() {
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(SpaceApp.getInstance());
        webViewDatabase.clearFormData();
    }

    public void clearSavedPasswords() {
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(SpaceApp.getInstance());
        webViewDatabase.clearUsernamePassword();
        webViewDatabase.clearHttpAuthUsernamePassword();
    }

}
