// Stand-in for the camera SDK's cloud file-play request model (not served by any registry).
package com.xmcamera.core.model;

import java.util.List;

/** What IXmFilePlayCtrl.playCloudFile plays: the files, the index path, the camera and its credential. */
public class XmCloudFileInfo {
    private List<XmRemoteFile> xmRemoteFiles;
    private boolean justPlayOneFile;
    private String indexPath;
    private int cameraId;
    private XmCloudCredentialInfo mCredentialInfo;

    public void setXmRemoteFiles(List<XmRemoteFile> files) {
        this.xmRemoteFiles = files;
    }

    public List<XmRemoteFile> getXmRemoteFiles() {
        return xmRemoteFiles;
    }

    public void setJustPlayOneFile(boolean justPlayOneFile) {
        this.justPlayOneFile = justPlayOneFile;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setmCredentialInfo(XmCloudCredentialInfo info) {
        this.mCredentialInfo = info;
    }

    public XmCloudCredentialInfo getmCredentialInfo() {
        return mCredentialInfo;
    }
}
