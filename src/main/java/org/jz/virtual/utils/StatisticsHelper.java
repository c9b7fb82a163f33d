/*
 * Wraps the Umeng analytics SDK in static helpers for one-time initialisation, per-Activity resume
 * and pause tracking, and three forms of custom event reporting. The reporting calls go through
 * the SDK configured by init, and onResume and onPause are paired per Activity. Each reporting
 * helper skips the SDK call silently when a required argument is null.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * 统计
 */
public class StatisticsHelper {
    private final static String TAG = "FS_Statistics";
    private final static boolean LOG_ENABLED = true;

    /**
     * 初始化
     */
    public static void init(Context context) {
        // setLogEnabled is passed LOG_ENABLED, which is always true.
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.init(context,1, null);
        UMConfigure.setLogEnabled(LOG_ENABLED);
    }

    /**
     * 启动Activity时
     */
    public static void onResume(Context context) {
        if (context != null) {
            MobclickAgent.onResume(context);
        }

    }

    /**
     * 停止Activity时
     */
    public static void onPause(Context context) {
        if (context != null) {
            MobclickAgent.onPause(context);

        }
    }

    /**
     * onEvent
     */
    public static void onEvent(Context context, String eventId) {

        Log.d(TAG, "eventId = " + eventId);
        // The debug log above is written even when the event is then dropped because context or
        // eventId is null.
        if (context != null && eventId != null) {
            MobclickAgent.onEvent(context, eventId);
        }

    }

    /**
     * onEvent
     */
    public static void onEventWithLabel(Context context, String eventId, String eventLabel) {

        Log.d(TAG, "eventId = " + eventId + " , eventLabel = " + eventLabel);

        // All three arguments must be non-null; otherwise the event is not sent.
        if (context != null && eventId != null && eventLabel != null) {
            MobclickAgent.onEvent(context, eventId, eventLabel);
        }

    }

    /**
     * onEvent
     */
    public static void onEventWithParams(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "eventId = " + eventId);
        if (context != null && eventId != null && params != null) {
            MobclickAgent.onEvent(context, eventId, params);
        }
    }

}
