/*
 * Maps device storage volumes to internal and external mount points, rewrites paths under them
 * into labelled display paths, and provides small file-name helpers. The mount-point lookups
 * combine the card support type and swap flag read from system properties with the volume list and
 * volume states from StorageHelper. When mounted volumes are counted, mounted storage at
 * USB_OTG_PATH is discounted. replaceStoragePath calls both lookups on each use, so its result
 * follows the current volume list and mount state.
 */
package org.jz.virtual.download;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.lody.virtual.R;

import java.io.File;

import org.elrerel.virtual.SpaceApp;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.system.SystemProperties;

public class Util {
	/**
	 * Chosen by getSdcardSupportType from a system property; it decides which mount-point lookup
	 * can return a value.
	 */
	public static enum SDCardSupportType {
        BOTH,		
		INTERNAL,
		EXTERNAL	
	}

    /**
     * Matched by exact string equality against each volume path.
     */
    private static final String USB_OTG_PATH = "/storage/usbotg";
	
	private static StorageManager storageManager = null;
		
	/**
	 * Substituted for a missing mount point so that startsWith can still run; only a path
	 * beginning with that literal text would match.
	 */
	private static final String INVALID = "invalid";
	
	private static final String TAG = "FileManager_Util";
	
	/**
	 * The internal mount point is checked first. With internal mount /storage/sdcard0, the path
	 * /storage/sdcard0/Download/a.jpg becomes the storage_root label, a slash, the
	 * storage_internall label and /Download/a.jpg. A null or empty path gives an empty string, and
	 * a path under neither mount point comes back unchanged.
	 */
	public static String replaceStoragePath(Context context, String path){
        if(TextUtils.isEmpty(path)){
            return "";
        }else{
            String internalPath = getInternalSdcardMountPoint();
            String externalPath = getExternalSdcardMountPoint();
            if(internalPath == null){
                internalPath = INVALID;
            }
            if(externalPath == null){
                externalPath = INVALID;
            }
            if(path.startsWith(internalPath)){
                path = context.getString(R.string.storage_root) + "/" + context.getString(R.string.storage_internall) + path.substring(internalPath.length());
            }else if(path.startsWith(externalPath)){
                path = context.getString(R.string.storage_root) + "/" + context.getString(R.string.storage_external) + path.substring(externalPath.length());
            }
        }
        return path;
    }

    /**
     * Returns null for EXTERNAL support or for a null or empty volume list. INTERNAL takes the
     * first volume. BOTH takes the second volume only when the cards are swapped and at least two
     * non-OTG volumes are mounted.
     */
    public static String getInternalSdcardMountPoint() {
		String volumePath = null;
		
		SDCardSupportType sdCardType = Util.getSdcardSupportType();
		if (SDCardSupportType.EXTERNAL == sdCardType) {
			// can't support inner sd card
		} else {
			String[] volumePaths = StorageHelper.getInstance(SpaceApp.getInstance().getApplicationContext()).getVolumePaths(); 
			
			if ((null != volumePaths) && (volumePaths.length >= 1)) {
				if (SDCardSupportType.INTERNAL == sdCardType) {
					volumePath = volumePaths[0];  
				} else if (SDCardSupportType.BOTH == sdCardType) {
					int mountCount = Util.getMountedStorageCount();	
					boolean isOTGstorageMounted = Util.isOtgStorageMounted();
					boolean isSdcardSwapped = Util.isSdcardSwapped();
					if (isSdcardSwapped) {
						// Mounted OTG storage is subtracted from the count. Three mounted volumes
						// with OTG leaves two and picks volumePaths[1]; two mounted with OTG
						// leaves one and picks volumePaths[0].
						if ((mountCount - ((isOTGstorageMounted) ? 1 : 0)) >= 2) {
							volumePath = volumePaths[1]; // second storage do operation
						} else {
							volumePath = volumePaths[0]; // only one storage -- do first storage 
						}	
					} else {
						// not swapped -- internal is inner sdcard
						volumePath = volumePaths[0];  
					}
					
				} else {
					// do nothing -- not happen
					volumePath = volumePaths[0]; 
				}
				volumePath = Util.getAbsolutePath(volumePath);
			} else {
				Logger.e(TAG, "getInternalSDCardMountPoint: storage vol list is invalid");
			}
		}
		return volumePath;		
	}
	
	/**
	 * get the external sdcard mount point
	 */
	public static String getExternalSdcardMountPoint() {
		String volumePath = null;
		
		SDCardSupportType sdCardType = Util.getSdcardSupportType();
		if (SDCardSupportType.INTERNAL == sdCardType) {
			// can't support external sd card
		} else {
			String[] volumePaths = StorageHelper.getInstance(SpaceApp.getInstance().getApplicationContext()).getVolumePaths(); 
			
			if ((null != volumePaths) && (volumePaths.length >= 1)) {
				if (SDCardSupportType.EXTERNAL == sdCardType) {
					volumePath = volumePaths[0];  
				} else if (SDCardSupportType.BOTH == sdCardType) {
					int mountCount = Util.getMountedStorageCount();	
					boolean isOTGstorageMounted = Util.isOtgStorageMounted();
					boolean isSdcardSwapped = Util.isSdcardSwapped();
					if (isSdcardSwapped) {
						if ((mountCount - ((isOTGstorageMounted) ? 1 : 0)) >= 2) {
							volumePath = volumePaths[0]; // two storages -- external is the first
						} else {
							// The length check yields null instead of indexing past a one-entry
							// list.
							volumePath = volumePaths.length > 1 ? volumePaths[1] : null;
						}							
					} else {
						// not swapped -- second is sd card, none with a single volume
						volumePath = volumePaths.length > 1 ? volumePaths[1] : null;  
					}
				} else {
					// do nothing -- not happen 
					volumePath = volumePaths[0]; 
				}
				// getAbsolutePath logs a null selection and returns it as null.
				volumePath = Util.getAbsolutePath(volumePath);
			} else {
				Logger.e(TAG, "getExternalSDCardMountPoint: storage vol list is invalid or not support external");
			}
		}
		return volumePath;		
	}
	
	/**
	 * get the type of SD card support  
	 * @return  BOTH: support both internal and external sd card
	 *          INTERNAL: support only internal sd card
	 *          EXTERNAL: support only external sd card
	 **/
	public static SDCardSupportType getSdcardSupportType(){
		SDCardSupportType sdCardType = SDCardSupportType.BOTH;
		
		// internal is given as the fallback, so whenever getWithDefault falls back the result is
		// INTERNAL. Any value other than internal or external means BOTH.
		String type = SystemProperties.getWithDefault("ro.gn.sdcard.type", "internal");
		if (type.equals("internal")) {
			sdCardType = SDCardSupportType.INTERNAL; // only has sd card
		} else if (type.equals("external")) {
			sdCardType = SDCardSupportType.EXTERNAL; // only external card 
		} else {
			sdCardType = SDCardSupportType.BOTH; // both have 
		}
		
		return sdCardType;
	}
	
	/**
	 * Null input is logged and returned as null. Otherwise File.getAbsolutePath resolves a
	 * relative path against the working directory without checking that the file exists.
	 */
	public static final String getAbsolutePath(String path) {
        String res = null;
        if (path == null) {
            Logger.e(TAG, "getAbsolutePath: invalid param");
        } else {
            File curFile = new File(path);
            res = curFile.getAbsolutePath();
        }
        return res;
    }

    public static boolean isSdcardSwapped() {
    	boolean isSwapped = false;
		// Only the exact text yes counts as swapped, and yes is also the fallback value.
		String swapped = SystemProperties.getWithDefault("ro.gn.gn2sdcardswap", "yes");

		if (swapped.equals("yes")) {
			isSwapped = true;
		} 
		
	    return isSwapped;
    }
    
    /**
     * Counts volumes whose reported state equals MEDIA_MOUNTED; a null list gives 0, and a null
     * state is not counted.
     */
    public static int getMountedStorageCount() {
		int mountCount = 0;
		
		String[] volumePaths = StorageHelper.getInstance(SpaceApp.getInstance().getApplicationContext()).getVolumePaths(); 
		
		if (null == volumePaths) {
			Logger.e(TAG, "getMountedStorgeCount: storage vol list is invalid null");
		} else {	
    		String mountPoint = null;
    		String volumeState = null;
    		for (int i = 0; i < volumePaths.length; ++i) {
    			mountPoint = volumePaths[i];
    			volumeState = StorageHelper.getInstance(SpaceApp.getInstance().getApplicationContext()).getVolumeState(mountPoint);
    			if (null != volumeState && Environment.MEDIA_MOUNTED.equals(volumeState)) {
    				++mountCount;		
    			}
    		}	
		}
		return mountCount;		
	}
    
    /**
     * judge whether the otg storage has been mounted
     * @return if OTG storage mounted, return ture, otherwise return false
     */
    public static boolean isOtgStorageMounted() {
		// False when no volume equals USB_OTG_PATH or when its state cannot be read.
		String mountPoint = getOtgStorageMountPoint();
		boolean res = false;
		if (null == mountPoint) {
			Logger.e(TAG, "isOTGStorageMounted: get mount point error!");
		} else {
			String volumeState = StorageHelper.getInstance(SpaceApp.getInstance().getApplicationContext()).getVolumeState(mountPoint);
			if (null == volumeState) {
				Logger.e(TAG, "isOTGStorageMounted : get volume state error, sMountPoint = " + mountPoint);
			} else {
				if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
					res = true;
				} else {
					res = false;
				}
			}
		}
		return res;		
	}
    
    /**
     * get otg storage mountpoint
     * @return if OTG storage mounted, return the otg mount point, otherwise return null
     */
    public static String getOtgStorageMountPoint() {
		String[] volumePaths =StorageHelper.getInstance(SpaceApp.getInstance().getApplicationContext()).getVolumePaths();
		String sRes = null;
		String mountPoint = null;
		
		// The path is returned whenever it appears in the volume list, whatever its state. Null
		// entries are skipped, and the first match ends the loop.
		if ((null != volumePaths) && (volumePaths.length >= 1)) {
			for(int i = 0; i < volumePaths.length; i++) {
				mountPoint = volumePaths[i];
				if (null != mountPoint) {
					if (mountPoint.equals(USB_OTG_PATH)) {
						sRes = mountPoint;
						break;
					}
				}			
			}	
			if (null != sRes) {
				sRes = Util.getAbsolutePath(sRes);
			}
			Logger.debug("dev", "getOTGStorageMountPoint: sRes = "+sRes);
		} else {
			Logger.e(TAG, "getOTGStorageMountPoint: storage vol list is invalid or not support OTG");
		}

		return sRes;
	}

    /**
     * The extension is the lowercased text after the last dot: a.TXT gives txt and .bashrc gives
     * bashrc. A name with no dot, or one ending in a dot, gives null.
     */
    public static String getFileExtension(String fileName){
        int index = fileName.lastIndexOf(".");
        if( index >= 0 && index < fileName.length() -1)
            return fileName.substring(index+1).toLowerCase();
        else
            return null;
    }

    public static String removeFileExtension(String fileName){
        // Cuts at the last dot, so a.txt gives a. A name whose last dot is its first character,
        // such as .bashrc, gives null.
        int index = fileName.lastIndexOf(".");
        // result is fileNames without a dot,  directory.xxx/filename -> directory
        if(index > 0 )
            return fileName.substring(0, index);
        else if (index != -1)
            return null;
       else
            // /directory/filename -> /directory/filename
            return fileName;
    }
}
