/*
 * Shows a local image file in a centered dialog 80% of the screen width, with cancel and confirm
 * buttons. The constructor fixes the window width and keeps it in width. onCreate then reads only
 * the image's pixel bounds, sizes the image view to that width while keeping the image's aspect
 * ratio, and hands the file to ImageLoader. Callers set the path and listeners before the dialog
 * is first shown.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrelio.R;

import imageloader.ImageLoader;

import java.io.File;

public class PwImageDialog extends PwDialog {

    private DialogCancelListener cancelListener;
    private ConfirmListener okListener;
    private String imagePath;
    private ImageViews views;
    private int width;

    public PwImageDialog(Context context) {
        super(context, R.style.PwDialog, R.layout.dialog_cloud_image);
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);

        int screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080-pixel-wide screen gives 864 pixels. The same value is saved in width so
        // onCreate can scale the image to it.
        lp.width = (int) (screenWidth * 0.8);
        width = lp.width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setupViews() {
        views = new ImageViews(getWindow().getDecorView());

        // Either button runs its listener if one is set and then always dismisses, so a null
        // listener just closes the dialog.
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                PwImageDialog.this.dismiss();
            }
        });
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onConfirm();
                }
                PwImageDialog.this.dismiss();
            }
        });
    }

    /**
     * Must be set before the dialog is first shown, because onCreate builds a File from it.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCancelListener(DialogCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(ConfirmListener okListener) {
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File image = new File(imagePath);
        // When no file exists at the path, the image view keeps its size from the layout and
        // nothing is loaded.
        if(image.exists())
        {
            // read only the bounds to size the image view to the dialog width
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // Example: width 864 and a 1000x500 image give a rate of 0.864 and a view height of
            // 432, which keeps the 2:1 ratio.
            float scaleRate = width * 1f / options.outWidth;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (options.outHeight * scaleRate));

            views.imageView.setLayoutParams(params);

            // RGB_565 uses two bytes per pixel rather than four, which halves the memory of the
            // decoded bitmap.
            ImageLoader.with(getContext(),Bitmap.Config.RGB_565).load(image).into(views.imageView);
        }

    }

    /**
     * Holds the three views found in the dialog's decor view. setupViews creates it, and the click
     * handlers and onCreate read from it.
     */
    public static class ImageViews {
        private ImageView imageView;
        private Button cancelButton, okButton;

        public ImageViews(View view) {
            imageView = view.findViewById(R.id.cloud_image_iv);
            cancelButton = view.findViewById(R.id.vCancel);
            okButton = view.findViewById(R.id.vOk);
        }
    }
}
