/*
 * Runs a camera preview on a SurfaceView and passes frames through one shared ZXing QRCodeReader.
 * The camera is opened in onResume and released in onPause. The surface arrives and leaves through
 * the SurfaceHolder callbacks. The preview starts once both a camera and a holder exist, from
 * whichever of those two events comes second. The volatile scanning flag gates both decode paths
 * and is cleared by handleDecode. Failures to open the camera or attach the preview are reported
 * to the CameraInitCallback instead of being thrown.
 */
package com.pelrelio.widget.lib_zxing.fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import a9.AnalyzeCallback;

/**
 * Camera preview that decodes QR codes with ZXing. Each preview frame (or an image handed to
 * onFrame) is decoded; the first code found stops the scan and goes to the AnalyzeCallback, and
 * resumeScan, or the screen shown again, starts looking again. The light is the camera's torch.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface CameraInitCallback {
        void onInitFailed(Exception e);
    }

    public interface LightCallback {
        void onLightOpen();

        void onLightClose();
    }

    private AnalyzeCallback analyzeCallback;
    private CameraInitCallback cameraInitCallback;
    private LightCallback lightCallback;
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Written by onResume, resumeScan and handleDecode and read by the frame entry points;
     * volatile makes each write visible to whichever thread reads it. It starts true, so the first
     * frame is decoded.
     */
    private volatile boolean scanning = true;

    public void setAnalyzeCallback(AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallback(CameraInitCallback cameraInitCallback) {
        this.cameraInitCallback = cameraInitCallback;
    }

    public void setLightCallback(LightCallback lightCallback) {
        this.lightCallback = lightCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning is turned back on so a return to the screen looks for a new code, even if the
        // last visit ended with a decode.
        scanning = true;
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // If the surface already exists the preview starts now; otherwise surfaceCreated
            // starts it when the surface appears.
            if (holder != null) {
                startPreview();
            }
        } catch (Exception e) {
            // Camera.open() returns null on a device without a back camera, and that case also
            // lands here through the exception from setPreviewCallback. Nulling the field makes
            // onPause, surfaceCreated and setTorch treat the camera as absent.
            camera = null;
            if (cameraInitCallback != null) {
                cameraInitCallback.onInitFailed(e);
            }
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // The frame callback is removed before the preview stops and the camera is released,
            // so no frame arrives for a released camera. Nulling the field makes later torch calls
            // do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Dropping the holder makes the next onResume wait for surfaceCreated instead of attaching
        // a destroyed surface.
        holder = null;
    }

    /**
     * Needs both camera and holder to be non-null. Each caller checks one of them and has just set
     * the other.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            if (cameraInitCallback != null) {
                cameraInitCallback.onInitFailed(e);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!scanning) {
            return;
        }
        // The preview size is read from the current parameters, and the whole frame is the crop
        // area, unmirrored. PlanarYUVLuminanceSource uses the luminance plane, for example the
        // first 640*480 bytes of a 640x480 frame.
        Camera.Size size = cam.getParameters().getPreviewSize();
        decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false), null);
    }

    /** A frame as an image (e.g. a picture chosen by the user); decoded like a preview frame. */
    public void onFrame(Bitmap frame) {
        if (!scanning) {
            return;
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        // Pixels are copied as ARGB ints with stride w, so a 100x50 image fills 5000 ints.
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        decode(new RGBLuminanceSource(w, h, pixels), frame);
    }

    private void decode(LuminanceSource source, Bitmap image) {
        Result result;
        try {
            // HybridBinarizer turns the luminance into black and white. QRCodeReader throws a
            // ReaderException subclass when no readable code is found.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame: keep scanning
        } finally {
            // Resetting in finally clears the shared reader's state after success and failure
            // alike.
            reader.reset();
        }
        // The image is null for camera frames and is the source bitmap for onFrame.
        handleDecode(result.getText(), image);
    }

    /** A decoded code: the scan stops until resumeScan or onResume. */
    public void handleDecode(String text, Bitmap image) {
        // Cleared before any callback, so later frames are ignored until resumeScan or onResume
        // sets it again. It is cleared even when no callback is set or the text is empty.
        scanning = false;
        if (analyzeCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(image, text);
        }
    }

    public void resumeScan() {
        scanning = true;
    }

    public void openLight() {
        setTorch(Camera.Parameters.FLASH_MODE_TORCH);
        if (lightCallback != null) {
            lightCallback.onLightOpen();
        }
    }

    public void closeLight() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF);
        if (lightCallback != null) {
            lightCallback.onLightClose();
        }
    }

    /**
     * Without an open camera the mode change is skipped, but openLight and closeLight still report
     * to the LightCallback.
     */
    private void setTorch(String mode) {
        if (camera == null) {
            return;
        }
        // The full parameter set is read, edited and written back with the one changed flash mode.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
