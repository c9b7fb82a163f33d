/* Stand-in for the app-virtualisation engine's ComponentDelegate (not served by any registry): the type the
 * app registers for guest components; guest code never runs here, so it has no callbacks. */
package com.lody.virtual.client.hook.delegate;

public interface ComponentDelegate {
}
