/*
 * Orders AppInfo objects by ascending mDisplayPriority, treating equal priorities as equal.
 */
package org.jz.virtual.utils;

import java.util.Comparator;

import org.jz.virtual.bean.AppInfo;

public class AppInfoPriorityComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator takes Object, so anything but AppInfo throws ClassCastException here.
        return comparePriority((AppInfo)o1, (AppInfo)o2);
    }

    public int comparePriority(AppInfo a1, AppInfo a2) {
        if (a1.mDisplayPriority < a2.mDisplayPriority) {
            return -1;
        }
        if (a1.mDisplayPriority > a2.mDisplayPriority) {
            return 1;
        }
        return 0;
    }
}
