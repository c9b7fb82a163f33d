/* Stand-in for the app-virtualisation engine's PhoneInfoDelegate (not served by any registry): lets the app
 * choose the device identifiers a guest app sees, per user. */
package com.lody.virtual.client.hook.delegate;

public interface PhoneInfoDelegate {

    String getDeviceId(String deviceId, int userId);

    String getBluetoothAddress(String address, int userId);

    String getMacAddress(String macAddress, int userId);
}
