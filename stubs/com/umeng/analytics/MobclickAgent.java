/* Stand-in for the analytics SDK's MobclickAgent (not served by any registry), under the short names the app
 * calls: keeps every event it is given in EVENTS and logs it when com.umeng.commonsdk.b's log switch is on. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.b;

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
        if (b.logEnabled) {
            Log.d("MobclickAgent", event);
        }
    }

    /** Sets the scenario type. */
    public static void a(Context context, EScenarioType type) {
        scenarioType = type;
    }

    /** Page resumed. */
    public static void b(Context context) {
        keep("resume " + context.getClass().getName());
    }

    /** Page paused. */
    public static void a(Context context) {
        keep("pause " + context.getClass().getName());
    }

    /** Event by id. */
    public static void c(Context context, String eventId) {
        keep(eventId);
    }

    /** Event with a label. */
    public static void a(Context context, String eventId, String label) {
        keep(eventId + " " + label);
    }

    /** Event with parameters. */
    public static void a(Context context, String eventId, Map<String, String> params) {
        keep(eventId + " " + params);
    }
}
