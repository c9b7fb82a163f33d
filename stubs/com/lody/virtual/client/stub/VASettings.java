/* Stand-in for the app-virtualisation engine's VASettings (not served by any registry): switches set
 * before startup; guest code is never run here, so nothing reads them. */
package com.lody.virtual.client.stub;

public class VASettings {
    public static boolean ENABLE_IO_REDIRECT;
    public static boolean ENABLE_INNER_SHORTCUT;
}
