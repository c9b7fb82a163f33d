/* Stand-in for the analytics SDK's MobclickAgent (the real SDK reports to its remote service): keeps every event
 * it is given in EVENTS and logs it when UMConfigure's log switch is on. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static EScenarioType scenarioType;

    private static void keep(String event) {
        EVENTS.add(event);
        if (UMConfigure.logEnabled) {
            Log.d("MobclickAgent", event);
        }
    }

    /** Sets the scenario type. */
    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    /** Page resumed. */
    public static void onResume(Context context) {
        keep("resume " + context.getClass().getName());
    }

    /** Page paused. */
    public static void onPause(Context context) {
        keep("pause " + context.getClass().getName());
    }

    /** Event by id. */
    public static void onEvent(Context context, String eventId) {
        keep(eventId);
    }

    /** Event with a label. */
    public static void onEvent(Context context, String eventId, String label) {
        keep(eventId + " " + label);
    }

    /** Event with parameters. */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        keep(eventId + " " + params);
    }
}
