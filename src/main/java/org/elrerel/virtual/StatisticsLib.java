/*
 * Callback contract for reporting analytics events, with or without a label.
 */
package org.elrerel.virtual;

import android.content.Context;

public interface StatisticsLib {
    void onEvent(Context context, String eventId);

    void onEventWithLabel(Context context, String eventId, String label);
}
