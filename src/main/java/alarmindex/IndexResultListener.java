package alarmindex;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

/**
 * The result of one camera's alarm search for a day. onSupportCloud and onStoreLocationConfirm come first, then
 * exactly one of onSuccess, onEmpty, onError. Any thread.
 */
public interface IndexResultListener {
    void onSuccess(List<XmIndexAlarmFile> files);

    void onEmpty();

    void onError(long errCode, String errMsg);

    void onSupportCloud(boolean supportCloud);

    /** 0 = none, 1 = TF card, 2 = cloud, 3 = TF card and cloud. */
    void onStoreLocationConfirm(int storeLocation);
}
