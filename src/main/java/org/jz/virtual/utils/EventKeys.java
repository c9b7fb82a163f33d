/*
 * String constants shared as analytics event ids and parameter keys, plus "0" and "1" flag values,
 * so every caller spells each event the same way.
 */
package org.jz.virtual.utils;

public class EventKeys {

    public static final String FLAG_ZERO = "0";
    public static final String FLAG_ONE = "1";


    /**
     * 桌面添加页面
     */
    public static final String EVENT_ADD_PAGE = "app_add_page";
    /**
     * 桌面添加App
     */
    public static final String EVENT_ADD = "app_add";
    /**
     * 桌面启动App
     */
    public static final String EVENT_START = "app_start";
    /**
     * 桌面删除App
     */
    public static final String EVENT_DELETE = "app_delete";
    /**
     * 进入虚拟桌面的菜单更多功能
     */
    public static final String EVENT_MENU_MORE = "menu_more";

    public static final String EVENT_CHECK_UPDATE = "check_update";

    /**
     * Keys for the parameter maps sent with events.
     */
    public static final String KEY_PACKAGE_NAME = "packageName";

    public static final String KEY_RESULT = "result";
}
