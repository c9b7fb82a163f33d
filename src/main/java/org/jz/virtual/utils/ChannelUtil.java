/*
 * Reads the channel and request type from the application's manifest meta-data. It falls back to
 * "normal" and "0" when a key is absent or cannot be read.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.elrerel.virtual.SpaceApp;

public class ChannelUtil {
    private final static String CHANNEL_KEY = "FS_CHANNEL";
    private final static String REQUEST_TYPE_KEY = "FS_REQUEST_TYPE";

    private final static String DEFAULT_CHANNEL = "normal";
    private final static String DEFAULT_REQUEST_TYPE = "0";


    public static String getChannel(Context context) {
        String code = readMetaData(context,CHANNEL_KEY);
        if(null != code){
            Logger.d("ChannelUtil","ChannelUtil code = " + code);
        }else{
            code = DEFAULT_CHANNEL;
        }
        return code;
    }

    /**
     * Any failure, including a missing package or no meta-data bundle at all, is swallowed and
     * reported as null. Non-string values such as integers come back through toString.
     */
    private static String readMetaData(Context context,String key){
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object code = ai.metaData.get(key);
            if (code != null) {
                return code.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getRequestType(Context context){
        String requestType = readMetaData(context,REQUEST_TYPE_KEY);
        if(requestType != null){
            Logger.d("ChannelUtil","REQUEST_TYPE 1: "+requestType);
        }else{
            Logger.d("ChannelUtil","REQUEST_TYPE 2: "+DEFAULT_REQUEST_TYPE);
            requestType = DEFAULT_REQUEST_TYPE;
        }
        return requestType;
    }

    /**
     * 请求类型是否为默认值
     */
    public static boolean isDefaultRequestType(){
        // Uses the application singleton instead of a passed Context. It returns true both when
        // the meta-data says "0" and when the key is missing.
        return DEFAULT_REQUEST_TYPE.equals(getRequestType(SpaceApp.getInstance()));
    }
}
