/*
 * Lazily created singleton over the system StorageManager. It lists the mount path of each storage
 * volume and reports the mount state of whichever volume holds a given path. The first context
 * passed is the one used.
 */
package org.jz.virtual.download;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.List;

public class StorageHelper {
    private static StorageHelper instance;
    private StorageManager storageManager;

    private StorageHelper(Context context) {
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    public static StorageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StorageHelper(context);
        }
        return instance;
    }

    /**
     * Mount points of the storage volumes; null for a volume that has none.
     */
    public String[] getVolumePaths() {
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        // One slot per volume in StorageManager's order, so an index here matches the same index
        // in getStorageVolumes.
        String[] paths = new String[volumes.size()];
        for (int i = 0; i < paths.length; i++) {
            File dir = volumes.get(i).getDirectory();
            paths[i] = dir == null ? null : dir.getPath();
        }
        return paths;
    }

    /**
     * The Environment.MEDIA_* state of the volume at path, null when no volume holds it.
     */
    public String getVolumeState(String path) {
        // Finds the volume that contains the given path.
        StorageVolume volume = storageManager.getStorageVolume(new File(path));
        return volume == null ? null : volume.getState();
    }
}
