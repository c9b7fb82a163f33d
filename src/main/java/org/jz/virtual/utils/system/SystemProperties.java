/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties.get(String,
 * String) through reflection. The Method is cached after the first successful lookup. Any failure,
 * such as the class or method being unavailable, is logged and the caller's default is returned;
 * getProperty uses "" as that default.
 */
package org.jz.virtual.utils.system;

import java.lang.reflect.Method;

import org.jz.virtual.utils.Logger;

public class SystemProperties {
	
	  private static final String TAG = "SystemPropertiesInvoke"; 
	  private static final String PROPERTIES_CLASS = "android.os.SystemProperties";
	  private static final String GET_METHOD = "get";
	  
	  private static Method cachedGetMethod = null;

	  public static String getWithDefault(String key, String defValue) {
		    return readProperty(key, defValue);
		  }
		  
		  public static String getProperty(String key) {
		    return readProperty(key, "");
		  }
		  
		  public static String readProperty(String key, String defaultValue) {
		    String value = defaultValue;
		    try {
		      // If the lookup throws, cachedGetMethod stays null and the next call tries again;
		      // once it is set, later calls skip the reflection lookup.
		      if (cachedGetMethod == null)
		        cachedGetMethod =
		            Class.forName(PROPERTIES_CLASS).getMethod(GET_METHOD, String.class, String.class);
		      value = (String) cachedGetMethod.invoke(null, key, defaultValue);
		      Logger.debug(TAG, "getString key = " + key + " , value = " + value);
		    } catch (Exception e) {
		      Logger.error(TAG, "Platform error: " + e.toString());
		    }
		    return value;
		  }

	 
}
