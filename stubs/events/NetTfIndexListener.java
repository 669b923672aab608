// Stand-in for the camera SDK's TF-card index packet event listener (not served by any registry).
package events;

import com.xmcamera.core.model.XmNetTfIndexFileInfo;

public interface NetTfIndexListener {
    void onNetTfIndexFileInfo(XmNetTfIndexFileInfo info);
}
