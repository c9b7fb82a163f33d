/*
 * Static lookups of device, build, storage and package facts from android.os.Build,
 * TelephonyManager, Environment and the SpaceApp instance. System properties go through the
 * reflective SystemProperties helper, which returns "" when a key is unset or unreadable. Storage
 * callers check isSdCardMounted, get the path from getExternalStoragePath, and then ask
 * hasEnoughSpace, which holds back a 20 MB reserve. Several getters catch failures and fall back
 * to null, "" or a default version code of 100.
 */
package org.jz.virtual.utils.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.utils.ChannelUtil;

public class SystemInfo {

    public static final String SDK_VERSION = "1.0.0";
    public static final String LOCALHOST = "127.0.0.1";
    public static final String OPERATOR_OP01 = "OP01";
    public static final String OPERATOR_OP02 = "OP02";

    private static final String YES = "yes";
    private static final String PROP_NO_WALLPAPER = "ro.gn.nowallpaper";

    private static final String PROP_OPERATOR = "ro.operator.optr";
    private static final int DEFAULT_VERSION_CODE = 100;

    /**
     * 至少保留20M空间，小于20M，则认为磁盘已满。
     */
    private static final int MIN_FREE_SPACE = 20 * 1024 * 1024;

    /**
     * 获取获取imei
     *
     * @param context Context
     */
    public static String getDeviceId(Context context) {
        // A null context throws at once. Any exception from TelephonyManager, such as a denied
        // permission, is swallowed and null is returned.
        if (context == null) {
            throw new NullPointerException("context must mot be null !");
        }
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            //ignore
        }
        return id;
    }

    /**
     * 返回SDK的版本号
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 获取APK的版本号
     *
     * @return int 版本号
     */
    public static int getVersionCode() {
        //默认为DEFAULT_VERSION_CODE
        int versionCode =SystemInfo.DEFAULT_VERSION_CODE;
        try {
            //package info
            PackageInfo info = SpaceApp.getInstance().getPackageManager().getPackageInfo(
                    SpaceApp.getInstance().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            //ignore
        }
        return versionCode;
    }

    /**
     * 获取ro.operator.optr
     *
     */
    public static String getOperatorProp() {
        String operator;
        try {
            // readProperty catches its own failures and returns "", so an absent or unreadable
            // property normally arrives here as "".
            operator = SystemProperties.getProperty(PROP_OPERATOR);
        } catch (Exception e) {
            e.printStackTrace();
            operator = "";
        }
        return operator;
    }

    /**
     * 获取系统版本名称
     *
     * @return 系统版本名称
     */
    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取IMEI
     *
     */
    public static String getImei() {
        String imei;
        try {
            // On exception this returns "", unlike getDeviceId, which returns null.
            imei = ((TelephonyManager) SpaceApp.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        return imei;
    }

    /**
     * 刷新媒体文件
     *
     */
    public static void scanMediaFile(String path) {
        File file = new File(path);
        // Only an existing file triggers the media scanner broadcast; a missing path does nothing.
        if (file != null && file.exists()) {
            Intent intent =
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            SpaceApp.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * 获取外部存储路径
     *
     * @return 外部存储路径
     */
    public static String getExternalStoragePath() {
        if (isSdCardMounted()) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * 判断是否有足够的空间
     *
     * @param path 路径
     * @param size 空间大小
     * @return true，表示空间足够
     */
    public static boolean hasEnoughSpace(String path, long size) {
        // Subtracts the 20 MB reserve before comparing. Example: 100 MB free leaves 80 MB usable,
        // so a 50 MB request returns true and a 90 MB request returns false. Zero or negative free
        // space returns false at once.
        long availbleSpace = getAvailableBytes(path);
        if (availbleSpace <= 0) {
            return false;
        }
        availbleSpace -= MIN_FREE_SPACE;
        if (availbleSpace >= size) {
            return true;
        }
        return false;
    }

    /**
     * Multiplies the block size by the free block count in long arithmetic. Exceptions from
     * StatFs, such as those for a bad path, are not caught and reach the caller of hasEnoughSpace.
     */
    private static long getAvailableBytes(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availBlocks = stat.getAvailableBlocks();
        return blockSize * availBlocks;
    }

    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return SpaceApp.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * 是否开启了壁纸支持
     *
     * @return 是否开启了壁纸 true，开启了；false，则没有开启。
     */
    public static boolean isWallpaperEnabled() {
        // Only the exact value "yes" turns wallpaper off; an unset property reads as "" and leaves
        // it enabled.
        String value = SystemProperties.getProperty(PROP_NO_WALLPAPER);
        boolean enable = true;
        if (value != null && YES.equals(value)) {
            enable = false;
        }
        return enable;
    }

    /**
     * 返回程序包的名称
     *
     * @return 程序包的名称
     */
    public static String getPackageName() {
        return SpaceApp.getInstance().getPackageName();
    }

    /**
     * 获取渠道号
     *
     * @return 渠道号
     */
    public static String getChannel() {
        return ChannelUtil.getChannel(SpaceApp.getInstance());
    }

    /**
     * 获取系统版本名称
     *
     * @return 系统版本名称
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Same walk as DeviceInfo.getLocalIp: null when there is no match, else the first non-loopback
     * IPv4 address found.
     */
    public static String getLocalIp() {
        String ip = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

            while (ip == null && en.hasMoreElements()) {
                NetworkInterface anInterface = en.nextElement();
                Enumeration<InetAddress> inetAddrs = anInterface.getInetAddresses();
                while (inetAddrs.hasMoreElements()) {
                    InetAddress inetAddress = inetAddrs.nextElement();
                    if (!(inetAddress instanceof Inet6Address)) {
                        if (!LOCALHOST.equals(inetAddress.getHostAddress())) {
                            ip = inetAddress.getHostAddress();
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;

    }

}
