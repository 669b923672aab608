package a9;

import android.graphics.Bitmap;

/**
 * Told the outcome of a QR scan: the decoded text with the image it came from, or a failure.
 */
public interface AnalyzeCallback {
    void onAnalyzeSuccess(Bitmap bitmap, String result);

    void onAnalyzeFailed();
}
