/*
 * Deletes the signed-in account's recording folder for one camera, depth first, so each directory
 * is emptied before its own delete.
 */
package record;

import android.content.Context;

import com.pelrelio.myutil.storage.StoragePaths;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.model.XmAccount;

import java.io.File;

/** Deletes the local recordings of a removed camera (its directory under the user's record dir). */
public class PlayRecordCleaner {
    public static void deleteByDevice(Context context, int cameraId, String uuid) {
        XmAccount account = XmSdkManager.getInstance().xmGetCurAccount();
        if (account == null) {
            return;
        }
        delete(new File(StoragePaths.getRecordDir(String.valueOf(account.getmUserId())), String.valueOf(cameraId)));
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or an unreadable or missing folder, which ends the
        // recursion at that entry.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
