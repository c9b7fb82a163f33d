/*
 * Builds the client's network requests and queues them all on one Volley RequestQueue, owned by a
 * singleton created when the class loads. Content requests (upgrade, splash ad, banner, app-list
 * ad) get their parameters from createRequest. That adds device and app fields plus a per-endpoint
 * "ver" value read from preferences, which the matching parser saves after a response. Statistics
 * reports run on ThreadPoolUtil. They gather device data into a StatisticsBean, serialise it as a
 * JSON array, encrypt and sign it, and send only those two fields. When an online report fails,
 * its bean is appended to a file cache under a per-kind key. The offline methods later send the
 * whole cached list as one array.
 */
package org.jz.virtual.net;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.net.request.AdListRequest;
import org.jz.virtual.net.request.AppListRequest;
import org.jz.virtual.net.request.AppUpgradeRequest;
import org.jz.virtual.net.request.BannerAdRequest;
import org.jz.virtual.net.request.FileDownloadRequest;
import org.jz.virtual.net.request.OpenAppCacheRequest;
import org.jz.virtual.net.request.OpenAppStatisticsRequest;
import org.jz.virtual.net.request.RequestParams;
import org.jz.virtual.net.request.StartUpCacheRequest;
import org.jz.virtual.net.request.StartUpStatisticsRequest;
import org.jz.virtual.upgrade.UpgradeCallBack;
import org.jz.virtual.utils.AesBase64Util;
import org.jz.virtual.utils.DeviceInfo;
import org.jz.virtual.utils.FileObjectCache;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.PreferenceUtils;
import org.jz.virtual.utils.ThreadPoolUtil;
import org.jz.virtual.utils.system.SystemInfo;

public class NetInterfaceManager {

    private final String TAG = "NetInterfaceManager";
    /**
     * Created once in the constructor and shared by every request method here, including the
     * statistics methods that add to it from ThreadPoolUtil threads.
     */
    private RequestQueue requestQueue;
    /**
     * Built eagerly at class load, so SpaceApp.getInstance() must already return the application
     * the first time this class is touched, since the constructor hands it to Volley.
     */
    private static NetInterfaceManager INSTANCE = new NetInterfaceManager();

    private NetInterfaceManager() {
        requestQueue = Volley.newRequestQueue(SpaceApp.getInstance());
    }

    public static NetInterfaceManager getInstance() {
        return INSTANCE;
    }


    /**
     * 升级包信息
     *
     * @param callBack
     * @param listener
     * @param errorListener
     */
    public void requestAppUp(UpgradeCallBack callBack, Response.Listener<AppUpItem> listener, Response.ErrorListener errorListener) {
        RequestParams request = createRequest(ServerApi.APPUP, null);
        AppUpgradeRequest appUpgradeRequest = new AppUpgradeRequest(request, listener, errorListener);
        // The upgrade callback is attached before the request is queued, so the request carries it
        // from the moment it is added.
        appUpgradeRequest.setCallback(callBack);
        requestQueue.add(appUpgradeRequest);
    }

    /**
     * 启动页广告
     */
    public void requestStartPageAd() {
        RequestParams request = createRequest(ServerApi.STARTPAGEAD, null);
        // No listener is passed in or returned, so the caller gets no result from this method; any
        // handling of the response sits inside AdListRequest.
        AdListRequest adListRequest = new AdListRequest(request);
        requestQueue.add(adListRequest);
    }


    /**
     * Banner广告
     */
    public void requestBanner(Response.Listener<List<BannerADBean>> listener) {
        RequestParams request = createRequest(ServerApi.BANNER, null);
        BannerAdRequest bannerAdRequest = new BannerAdRequest(request,listener);
        requestQueue.add(bannerAdRequest);
    }

    /**
     * 应用领域广告
     *
     * @param listener
     * @param errorListener
     * @param checkWifi
     */
    public void requestAppListAd(Response.Listener<List<AppInfo>> listener, Response.ErrorListener errorListener, boolean checkWifi) {
        RequestParams request = createRequest(ServerApi.APPLISTAD, null);
        // checkWifi is only forwarded to the request here; this class does not read it.
        AppListRequest appListRequest = new AppListRequest(request, listener, errorListener, checkWifi);
        requestQueue.add(appListRequest);
    }



    //------------------------------数据统计---------------------------------

    /**
     * 上线数据统计
     */
    public void reportStartUpOnline() {
        // All the work, including the IP/IMEI/MAC lookups and the AES encryption, runs on a pool
        // thread, so this method returns at once and must not be relied on to have queued anything
        // when it returns.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams paramRequest;
                // A null package name leaves extra4 unset, so the start-up payload has no "pkname"
                // key.
                StatisticsBean startUpBean = buildStatisticsBean(null);
                // Kept final so the anonymous error listener below can log the exact payload that
                // failed.
                final String paramsJson = toParamsJson(startUpBean);
                Map<String, String> extra = buildSignedParams(paramsJson);

                // createParamRequest is used instead of createRequest, so the request carries only
                // "params" and "sig", with no device fields and no "ver".
                paramRequest = createParamRequest(ServerApi.STATISTICS_START_UP, extra);


                // The success path is handled inside StartUpStatisticsRequest, which receives the
                // bean; only the failure handling is defined here.
                StartUpStatisticsRequest startupRequest =  new StartUpStatisticsRequest(startUpBean,paramRequest, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug("statisticsTag", "onErrorResponse startUp OnLine error: " + error+" params: "+paramsJson);
                        // A failed online report is appended to the start-up cache so that
                        // reportStartUpOffline can resend it. Each failure adds one more entry;
                        // for example, two failed start-ups leave a cached list of two beans.
                        cacheStatistics(startUpBean, "key_statistics_cache_start_up");
                    }
                });

                requestQueue.add(startupRequest);
            }
        });


    }

    /**
     * 信息保存
     */
    private void cacheStatistics(StatisticsBean toCacheBean, String key) {
        // Read-modify-write of the whole cached list. It loads what is stored under key, appends
        // toCacheBean last, and saves the full list back. For example, with three cached beans the
        // saved list has four. Nothing is ever removed from the list here.
        List<StatisticsBean> cacheData = new ArrayList<>();
        // The cast assumes the stored object is an ArrayList of StatisticsBean. A null or empty
        // result takes the else branch, which starts a new one-element list.
        List<StatisticsBean> cachedList = (ArrayList<StatisticsBean>) FileObjectCache.getInstance().loadObject(key);
        if (cachedList != null && cachedList.size() > 0) {
            cacheData.addAll(cachedList);
            cacheData.add(toCacheBean);
            Logger.debug("statisticsTag", "savecache 1");
        } else {
            cacheData.add(toCacheBean);
            Logger.debug("statisticsTag", "savecache 2");
        }
        Logger.debug("statisticsTag", "savecache key: " + key + " size: " + cacheData.size());
        FileObjectCache.getInstance().saveObject(cacheData, key);
    }

    /**
     * 启动上报Offline数据
     */
    public void reportStartUpOffline() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String paramsDecode = null;
                try {
                    // Returns null when nothing is cached, and the isEmpty check below then skips
                    // the send entirely.
                    paramsDecode = getOfflineParams("key_statistics_cache_start_up");
                    Logger.debug("statisticsTag", "startUp offline params: " + paramsDecode);
                    if (!TextUtils.isEmpty(paramsDecode)) {
                        Map<String, String> extra = buildSignedParams(paramsDecode);

                        final RequestParams paramRequest = createParamRequest(ServerApi.STATISTICS_START_UP, extra);
                        final String finalParamsDecode = paramsDecode;
                        // Unlike the online path, no bean is passed, and a failure is only logged.
                        // The cached list is neither re-cached nor changed by this method, so the
                        // same entries are still there for the next offline attempt.
                        StartUpCacheRequest startupRequest = new StartUpCacheRequest(null, paramRequest, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.debug("statisticsTag", "onErrorResponse startUp OffLine error: " + error + " params: " + finalParamsDecode);
                            }
                        });
                        requestQueue.add(startupRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 打开应用
     *
     * @param packageName
     */
    public void reportOpenApp(final String packageName) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                // Same flow as reportStartUpOnline, but the bean carries packageName, so the
                // payload includes "pkname". It is sent to STATISTICS_OPEN_APP and cached under
                // the open-app key on failure.
                StatisticsBean openAppBean = buildStatisticsBean(packageName);
                final String paramsDecode = toParamsJson(openAppBean);
                Map<String, String> extra = buildSignedParams(paramsDecode);

                final RequestParams paramRequest = createParamRequest(ServerApi.STATISTICS_OPEN_APP, extra);
                OpenAppStatisticsRequest request = new OpenAppStatisticsRequest(openAppBean, paramRequest, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug("statisticsTag", "onErrorResponse openApk OnLine error " + error + " params: " + paramsDecode);
                        // Failures go to the open-app cache, which is separate from the start-up
                        // cache, so each offline method resends only its own kind.
                        cacheStatistics(openAppBean, "key_statistics_cache_open_app");
                    }
                });
                requestQueue.add(request);

            }
        });
    }

    /**
     * 打开应用Offline数据
     */
    public void reportOpenAppOffline() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String paramsDecode = null;
                try {
                    // Reads the open-app cache. A null or empty list gives null, and then nothing
                    // is sent.
                    paramsDecode = getOfflineParams("key_statistics_cache_open_app");
                    Logger.debug("statisticsTag", "openApk offline params: " + paramsDecode);
                    if (!TextUtils.isEmpty(paramsDecode)) {
                        Map<String, String> extra = buildSignedParams(paramsDecode);

                        final RequestParams paramRequest = createParamRequest(ServerApi.STATISTICS_OPEN_APP, extra);
                        final String finalParamsDecode = paramsDecode;
                        // As in the start-up offline path, an error is only logged; the cached
                        // beans are not touched here.
                        OpenAppCacheRequest openAppCacheRequest = new OpenAppCacheRequest(null, paramRequest, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.debug("statisticsTag", "onErrorResponse openApk error offline error " + error + " params: " + finalParamsDecode);
                            }
                        });
                        requestQueue.add(openAppCacheRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * 构建统计信息
     *
     * @return
     */
    private StatisticsBean buildStatisticsBean(String packageName) {
        // The generic bean fields hold device data. Category is the IP, action the IMEI, label the
        // MAC, extra1 the channel, extra2 the SDK version, extra3 the fixed device type "0", and
        // extra4 the optional package name. toJson maps them back to the server's key names.
        DeviceInfo deviceInfo = new DeviceInfo();
        StatisticsBean bean = new StatisticsBean();
        bean.setCategory(SystemInfo.getLocalIp());  //设备ip
        bean.setAction(SystemInfo.getImei());       //设备imei
        bean.setLabel(deviceInfo.getMacAddress());  //设备mac地址
        bean.setTimestamp(System.currentTimeMillis()); //当前时间
        bean.setExtra1(SystemInfo.getChannel());     //应用渠道号
        bean.setExtra2(SystemInfo.getSdkVersion());
        bean.setExtra3("0");        //设备类型
        if (!TextUtils.isEmpty(packageName)) {
            bean.setExtra4(packageName);  //应用程序包名
        }
        return bean;

    }

    private String toParamsJson(StatisticsBean inputBean) {

        // The payload is always a JSON array, with one element for online reports and N for
        // offline ones, so both send the same shape. If toJson throws, nothing is put and the
        // method returns "[]".
        JSONArray jArray = new JSONArray();
        try {
            JSONObject jObject = toJson(inputBean);
            jArray.put(jObject);
            Logger.debug("statisticsTag", "params:" + jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray.toString();
    }

    /**
     * A null getter value leaves its key out, because org.json's put removes a name when given
     * null. "pkname" is added only when extra4 is non-empty.
     */
    private JSONObject toJson(StatisticsBean inputBean) throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put("ip", inputBean.getCategory());
        jObject.put("imei", inputBean.getAction());
        jObject.put("mac", inputBean.getLabel());
        jObject.put("launchtime", inputBean.getTimestamp());
        jObject.put("ch", inputBean.getExtra1());
        jObject.put("app_ver", inputBean.getExtra2());
        jObject.put("clienttype", inputBean.getExtra3());
        if (!TextUtils.isEmpty(inputBean.getExtra4())) {
            jObject.put("pkname", inputBean.getExtra4());
        }
        return jObject;
    }

    /**
     * 读取离线缓存统计参数
     *
     * @param key
     * @return
     */
    @SuppressWarnings("unchecked")
    private String getOfflineParams(String key) throws JSONException {
        // Converts every cached bean, in stored order, into one JSON array string. It returns null
        // for a missing or empty cache and does not modify the cache. A JSONException from toJson
        // propagates to the caller.
        List<StatisticsBean> cachedList = (ArrayList<StatisticsBean>) FileObjectCache.getInstance().loadObject(key);
        String paramsDecode = null;
        if (cachedList != null && cachedList.size() > 0) {
            Logger.debug("statisticsTag", "getParamsDecodeOffline list size: " + cachedList.size());
            JSONArray jsonArray = new JSONArray();
            for (StatisticsBean inputBean : cachedList) {
                JSONObject jsonObject = toJson(inputBean);
                jsonArray.put(jsonObject);
            }
            paramsDecode = jsonArray.toString();
        } else {
            Logger.debug("statisticsTag", "getParamsDecodeOffline list size: " + 0 + " " + key);
        }
        return paramsDecode;
    }

    /**
     * Example: for the payload "[{...}]", params = encrypt("[{...}]") and sig = encrypt("params="
     * + that encrypted text). Both values come from AesBase64Util.encrypt.
     */
    private Map<String, String> buildSignedParams(String paramsDecode) {
        Map<String, String> map = new HashMap<>();
        final String paramsEncode = AesBase64Util.encrypt(paramsDecode);
        map.put("params", paramsEncode);
        map.put("sig", AesBase64Util.encrypt("params=" + paramsEncode));
        return map;
    }

    /**
     * 请求基本参数
     *
     * @param serverApi
     * @return
     */
    private RequestParams createBaseRequest(ServerApi serverApi) {
        // Adds IMEI, model, client type, package name, channel and the upgrade parameters. Unlike
        // createVersionedRequest, it adds no app version, request type or "ver".
        Application app = SpaceApp.getInstance();
        RequestParams params = new RequestParams(serverApi);
        params.putImei(app);  //imei
        params.putModel();
        params.putClientType();
        params.putPackageName(app);  //客户端包名
        params.putChannel(app);  //用户渠道
        params.putUpgradeParams(serverApi);  //请求版本

        return params;
    }

    /**
     * Adds only the given entries to a bare endpoint request. A null map gives a request with no
     * extra fields.
     */
    private RequestParams createParamRequest(ServerApi serverApi, Map<String, String> extra) {
        RequestParams params = new RequestParams(serverApi);
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                params.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }


    /**
     * 下载（图片，APK，MD5）
     */
    public void requestDownload(boolean keepExisting, String url, String savePath, FileDownloadRequest.DownloadCallback callback) {
        // Downloads bypass createRequest entirely: only the url, save path, keepExisting flag and
        // callback reach the request.
        FileDownloadRequest downloadRequest = new FileDownloadRequest(keepExisting, url, savePath, callback);
        requestQueue.add(downloadRequest);
    }


    /**
     * 有版本号，渠道，型号和IMEI的请求
     */
    private RequestParams createRequest(ServerApi serverApi, String extra) {
        return createVersionedRequest(serverApi, extra);
    }
    private RequestParams createVersionedRequest(ServerApi serverApi,String extra) {
        Application app = SpaceApp.getInstance();
        // All device and app fields are added first, and then putVersion adds "ver" from the
        // per-endpoint stored timestamp.
        RequestParams params = new RequestParams(serverApi);
        params.putChannel(app);  //用户渠道
        params.putImei(app);  //imei
        params.putAppVersion();
        params.putPackageName(app);  //客户端包名
        params.putAppVersionCode();
        params.putModel();
        params.putClientType();
        params.putUpgradeParams(serverApi);  //请求版本
        params.putRequestType();
        putVersion(serverApi,params);
        return params;
    }

    private void putVersion(ServerApi serverApi,RequestParams params) {
        // The default of 1 is kept only for ServerApi values not listed in the switch. Each listed
        // endpoint reads the timestamp its parser stored through saveVersion. For example, after
        // BannerParser saves 1500, the next banner request sends ver=1500. After AppListAdParser
        // resets the app-list timestamp to 0, the next app-list request sends ver=0.
        long keyVersion = 1;
        switch (serverApi) {

            case APPUP:
                keyVersion = PreferenceUtils.getLong("timestamp_appup");
                Logger.info("NetInterfaceManager","putVersionValue KEY_TIMESTAMP_APPUP = "+keyVersion);
                break;
            case BANNER:
                keyVersion = PreferenceUtils.getLong("timestamp_banner");
                Logger.info("NetInterfaceManager","putVersionValue KEY_TIMESTAMP_BANNER = "+keyVersion);
                break;
            case STARTPAGEAD:
                keyVersion = PreferenceUtils.getLong("timestamp_splash_ad");
                Logger.info("NetInterfaceManager","putVersionValue KEY_TIMESTAMP_SPLASHAD = "+keyVersion);
                break;
            case APPLISTAD:
                keyVersion = PreferenceUtils.getLong("timestamp_applistad");
                Logger.info("NetInterfaceManager","putVersionValue KEY_TIMESTAMP_SPLASHAD = "+keyVersion);
                break;
            case STATISTICS_START_UP:
                keyVersion = PreferenceUtils.getLong("timestamp_statistics_start_up");
                Logger.info("NetInterfaceManager","putVersionValue KEY_TIMESTAMP_STATISTICS_START_SPP = "+keyVersion);
                break;
            case STATISTICS_OPEN_APP:
                keyVersion = PreferenceUtils.getLong("timestamp_statistics_open_app");
                Logger.info("NetInterfaceManager","putVersionValue KEY_TIMESTAMP_STATISTICS_OPEN_APP = "+keyVersion);
                break;

        }

        // The value is always sent as a decimal string, for example "1" for unlisted endpoints.
        params.putParam("ver", String.valueOf(keyVersion));
    }
}
