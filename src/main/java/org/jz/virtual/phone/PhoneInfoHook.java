/*
 * Implements PhoneInfoDelegate by returning each given device ID, Bluetooth address and MAC
 * address unchanged, whatever the userId.
 */
package org.jz.virtual.phone;

import com.lody.virtual.client.hook.delegate.PhoneInfoDelegate;

public class PhoneInfoHook implements PhoneInfoDelegate {

    /**
     * 管理了设备的ID，mac地址，蓝牙地址等信息
     * 但是返回的都是真实的信息，没有任何隐藏或修改
     */

    @Override
    public String getDeviceId(String deviceId, int userId) {
        return deviceId;
    }

    @Override
    public String getBluetoothAddress(String bluetoothAddress, int userId) {
        return bluetoothAddress;
    }

    @Override
    public String getMacAddress(String macAddress, int userId) {
        return macAddress;
    }
}
