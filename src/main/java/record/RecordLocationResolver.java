package record;

import android.content.Context;

import storage.StorageUtil;

/** The record location (0 = TF card, 1 = cloud) for a camera that records to both: the one last chosen; -1 if none. */
public class RecordLocationResolver {

    public static int resolve(Context context, int cameraId) {
        return StorageUtil.getStoreType(context, cameraId);
    }
}
