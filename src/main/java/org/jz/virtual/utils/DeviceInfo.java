/*
 * Gathers device, network and app facts for request payloads: screen size, IMSI and IMEI, Android
 * ID, MAC and IP addresses, a browser user agent and MD5 digests of identifiers. Instance methods
 * reach system services through the application context captured once in the constructor. The
 * static helpers for user agent, public and local IP and md5 need no instance. Several getters
 * delegate to SystemInfo, DeviceUtil or ChannelUtil instead of querying the platform themselves.
 * Many lookups swallow failures and return an empty string, null or an empty JSON array.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.utils.system.SystemInfo;

public class DeviceInfo {
	
	/**
	 * Sent as the aid value in the object built by getDeviceSizeArray.
	 */
	public static final int APP_ID = 319;
	public static final String LOCALHOST = "127.0.0.1";
	public static final String MD5_ALGORITHM = "MD5";
	public static final String EMPTY_STRING = "";
	public static final int DEFAULT_INT = 0;
	
	 // Android设备默认UA字符串
    private static final String USER_AGENT_TEMPLATE = "Mozilla/5.0 (Linux; Android %s; %s Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36";
	
	/**
	 * Application context taken from SpaceApp in the constructor; the telephony, window and wifi
	 * lookups all go through it.
	 */
	private Context context = null;
	
	public static final String IMEI_KEY = "imei";
	public static final String IMEI_ORI_KEY = "imeiori";
	public static final String ANID_KEY = "anid";
	public static final String ANID_ORI_KEY = "anidori";
	public static final String PLATFORM_KEY = "platform";
	public static final String OS_KEY = "os";
	public static final String NETWORK_KEY = "network";
	public static final String IP_KEY = "ip";
	public static final String UA_KEY = "ua";
	public static final String DENSITY_KEY = "density";
	public static final String IMSI_KEY = "imsi";
	public static final String MAC_ORI_KEY = "macori";
	public static final String SCREEN_ORIENTATION_KEY = "screen_orientation";
	public static final String DEVICE_SIZE_KEY = "device_size";
	public static final String OS_VERSION_KEY = "os_version";
	public static final String OPERATOR_KEY = "operator";
	public static final String BRAND_KEY = "brand";
	public static final String APP_VER_KEY = "appver";
	public static final String PACKAGE_NAME_KEY = "pkname";
	public static final int ONE = 1;
	
	public DeviceInfo(){
		this.context = SpaceApp.getInstance();
	}
	
	public float getDensity(){
			return DeviceUtil.getDensity();
		
	}
	
	/**
	 * Builds a one-element array holding a single object: aid 319, screen width and height from
	 * DeviceUtil, empty keywords, and a page index and page size of 0. The object is appended only
	 * after every put succeeds, so if any put throws, the exception is dropped and an empty array
	 * is returned.
	 */
	public JSONArray getDeviceSizeArray(){
		JSONArray array = new JSONArray();
		try {
			JSONObject object = new JSONObject();
			object.put(AID_KEY, APP_ID);
			object.put(WIDTH_KEY, DeviceUtil.getScreenWidth());
			object.put(HEIGHT_KEY, DeviceUtil.getScreenHeight());
			object.put(KEYWORDS_KEY, EMPTY_STRING);
			object.put(PAGE_INDEX_KEY, DEFAULT_INT);
			object.put(PAGE_SIZE_KEY, DEFAULT_INT);
			array.put(object);
		} catch (Exception e) {
			
		}
		return array;
	}
	
	public String getPlaceholder(){
		return EMPTY_STRING;
	}
	
	public JSONObject getAppInfo(){
		JSONObject object = new JSONObject();
		try {
			// appver carries the fixed SDK_VERSION from SystemInfo, not the installed package's
			// version code; on failure the error is logged and the partly filled object is still
			// returned.
			object.put(APP_VER_KEY, SystemInfo.getSdkVersion());
			object.put(PACKAGE_NAME_KEY, context.getPackageName());
		} catch (Exception e) {
			Logger.log("devlog", "ex1111"+e.toString());
		}
		return object;
		
	}

	/**
	 * Maps the IMSI prefix to a carrier code: 46000 or 46002 gives 1, 46001 gives 2, and 46003
	 * gives 3. A null IMSI or any other prefix reaches the final branch and also gives 2, so
	 * "46011..." returns 2. Exceptions from getSubscriberId, such as a SecurityException without
	 * the phone permission, are not caught.
	 */
	public int getOperatorType(){
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		
		String imsi = telephonyManager.getSubscriberId();
		System.out.println(imsi);
		if (imsi != null && (imsi.startsWith("46000") || imsi.startsWith("46002"))) {//中国移动
			return 1;   
		} else if (imsi != null && imsi.startsWith("46001")) {//中国联通
			return 2;
		} else if (imsi != null && imsi.startsWith("46003")) {//中国电信
			return 3;
		} else {
			return 2;
		}
	}
	
	public static String getUserAgent(){
		// Fills the template's two %s slots with the OS release and the device model. For release
		// "6.0" and model "X1" the result contains "Android 6.0; X1 Build/MRA58N". The build id
		// and browser versions stay the same on every device.
		return String.format(USER_AGENT_TEMPLATE, SystemInfo.getOsRelease(), SystemInfo.getModel());
	}
	
	public static final String WIDTH_KEY = "width";
	public static final String HEIGHT_KEY = "height";
	public static final String KEYWORDS_KEY = "keywords";
	public static final String PAGE_INDEX_KEY = "page_index";
	public static final String PAGE_SIZE_KEY = "page_size";
	public static final String AID_KEY = "aid";
	
	public String getScreenSize(){
		// Joins the two pixel counts with an asterisk, for example "1080*1920"; each half queries
		// the WindowManager separately.
		return getScreenWidth()+"*"+getScreenHeight();
	}
	
	/**
	 * Reads the default display's metrics into a fresh DisplayMetrics on every call. Nothing is
	 * cached, so a rotation between calls changes the result.
	 */
	public int getScreenWidth(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	public int getScreenHeight(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}
	  
	  /**
	   * 获取公网ip
	   */
	  public static String getPublicIp(){
		  // Blocking network call. On the main thread Android throws NetworkOnMainThreadException,
		  // which is not an IOException and is not caught here. A non-200 response, an I/O error or
		  // a body without the bracketed address returns "".
		  String ip = "";
		  HttpURLConnection httpConnection = null;
			try {
				URL infoUrl = new URL("http://1212.ip138.com/ic.asp");  
		         URLConnection connection = infoUrl.openConnection();  
		         httpConnection = (HttpURLConnection)connection;  
		         int responseCode = httpConnection.getResponseCode();  
		         if(responseCode == HttpURLConnection.HTTP_OK){  
		             InputStream inputStream = httpConnection.getInputStream();  
		             // The body is decoded as GB2312 so that the full-width colon in the marker
		             // searched for below decodes as one matching character.
		             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"gb2312"));
		              
		             StringBuilder strber = new StringBuilder();  
		             String line = null;  
		             while((line = reader.readLine()) != null){  
		                 strber.append(line);  
		             }  
		              
		             inputStream.close();  
		              
		             //从反馈的结果中提取出IP地址  
		             int start = strber.indexOf("：[");  
		             String ordinaryStr = strber.toString().substring(start);
		             int end = ordinaryStr.indexOf("]");
		             ip = ordinaryStr.substring(2, end);  
		         }  
			} catch (IOException | StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			} finally {
				if (httpConnection != null) {
					// Runs on every path, including failures, so the connection is released even
					// when parsing throws.
					httpConnection.disconnect();
				}
			}  
			return ip;
	  }
	  
	 
	  
	  public static String getLocalIp() {
		  String ip = null;
		  try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			
			while (ip == null && en.hasMoreElements()) {
			    NetworkInterface anInterface = en.nextElement();
			    Enumeration<InetAddress> inetAddrs = anInterface.getInetAddresses();
			    while(inetAddrs.hasMoreElements()) {
			        InetAddress inetAddress = inetAddrs.nextElement();
			        if(!(inetAddress instanceof Inet6Address)) {
			        	 if(!LOCALHOST.equals(inetAddress.getHostAddress())) {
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
	  
	public String getImsi(){
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// Can be null, for example with no SIM; a missing permission throws here uncaught.
		String imsi = telephonyManager.getSubscriberId();
		return imsi;
	} 
	  
	/**
	 * Returns "" when the wifi service or its connection info throws. A null WifiInfo raises
	 * NullPointerException, which is also caught. Otherwise it returns whatever WifiInfo reports,
	 * which may itself be null.
	 */
	public String getMacAddress(){
		String macAddress = EMPTY_STRING;
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				macAddress = info.getMacAddress();
			} catch (Exception e) {

			}
		return macAddress;
	}
	
	public String getModel(){
		return SystemInfo.getModel();
	}
	public String getMd5Imei(){
		// A null or empty device id yields "" through md5's empty check instead of a digest.
		return md5(SystemInfo.getDeviceId(context));
	}
	public String getImei(){
		return SystemInfo.getDeviceId(context);
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters. Returns "" for null or empty input, or when MD5 is unavailable.
	 */
	public static String md5(String s) {   
		if (TextUtils.isEmpty(s)) {
			return EMPTY_STRING;
		}
         try {   
	            // Create MD5 Hash   
	            MessageDigest digest = java.security.MessageDigest.getInstance(MD5_ALGORITHM);   
	            digest.update(s.getBytes());   
	            byte messageDigest[] = digest.digest();   
	               
	            // Create Hex String   
	            StringBuffer hexString = new StringBuffer();   
	            for (byte aMessageDigest : messageDigest) {
	                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff"
	                // rather than "ffffffff". The loop below pads single digits, so 0x0a becomes
	                // "0a" and every byte adds exactly two characters.
	                String h = Integer.toHexString(0xFF & aMessageDigest);
	                while (h.length() < 2) {
	                    h = "0" + h;
	                }
	                hexString.append(h);  
	            }   
	            return hexString.toString();   
	               
	        } catch (NoSuchAlgorithmException e) {   
	            e.printStackTrace();   
	        }   
	        return EMPTY_STRING;   
	    }
	public String getAndroidId(){
		// Reads through SpaceApp's content resolver rather than the context field. The result may
		// be null, which getMd5AndroidId turns into "".
		String androidId = Settings.Secure.getString(SpaceApp.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}
	
	public String getMd5AndroidId(){
		return md5(getAndroidId());
	}
	
	 /**
     * 获取渠道号
     *
     * @return 渠道号
     */
    public String getChannel() {
        return ChannelUtil.getChannel(SpaceApp.getInstance());
    }
    
    public String getAppVersion(){
    	// Returns the same fixed SDK_VERSION as appver in getAppInfo, not the package's
    	// versionCode.
    	return SystemInfo.getSdkVersion();
    }
    
    
}
