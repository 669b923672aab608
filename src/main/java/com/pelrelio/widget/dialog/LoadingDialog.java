/*
 * Loading dialog with a spinning image, a message and an optional cancel area. Its views exist
 * only after onCreate, which the first show triggers, so each setter checks for a null view. A
 * cancel listener or message resource given earlier is stored and applied in initViews. Back-key
 * releases are passed to an optional listener.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;

public class LoadingDialog extends Dialog {


    private ImageView loadingImage;
    private int messageResId;
    private TextView messageView;
    private RelativeLayout cancelView;
    private OnBackKeyListener backKeyListener;
    private View.OnClickListener cancelListener;

    Context context;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void initViews(){
        messageView = findViewById(R.id.tv_load_hint);
        loadingImage = findViewById(R.id.img_load_pic);
        cancelView = findViewById(R.id.btn_cancel_loading);
        // Hidden by default; shown only when a listener was stored before creation.
        cancelView.setVisibility(View.GONE);
        if(cancelListener!=null){
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(cancelListener);
        }
        startRotateAnimation();
        // messageResId starts at 0, which names no string resource, so it is applied only once
        // setMessageRes has given one.
        if(messageResId!=0) {
            messageView.setText(messageResId);
        }
    }

    private void startRotateAnimation() {
        Animation rotateAnimation= AnimationUtils.loadAnimation(context, R.anim.dialog_rotate);
        loadingImage.startAnimation(rotateAnimation);
    }

    /**
     * Hides the cancel area and drops both the attached and the stored listener, so a later
     * creation will not show it either.
     */
    public void clearCancelAction() {
        if(cancelView!=null) {
            cancelView.setVisibility(View.GONE);
            cancelView.setOnClickListener(null);
        }
        cancelListener = null;
    }
    public void setCancelListener(View.OnClickListener listener){
        // Before creation the listener is only stored. After creation it is attached at once and
        // the area made visible, without being stored.
        if(cancelView==null) {
            cancelListener = listener;
        }else{
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(listener);
        }
    }

    public void setMessageRes(int resId){
        this.messageResId = resId;
        if(messageView!=null){
            messageView.setText(resId);
        }
    }

    /**
     * The text is not stored, so a call made before the dialog is created has no effect.
     */
    public void setMessageText(String text){
        if(messageView!=null){
            messageView.setText(text);
        }
    }

    public void setBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        initViews();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The listener is told about every release of back, and then the event goes on to
                // Dialog's own handling.
                if(backKeyListener!=null)backKeyListener.onBackKey(this);
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // On the first show the views do not exist yet, and initViews starts the animation. Later
        // shows restart it here.
        if(loadingImage!=null) {
            startRotateAnimation();
        }
        super.show();
    }

    public interface OnBackKeyListener{
        public void onBackKey(LoadingDialog dialog);
    }

    /**
     * Wraps the back-key callback so onFirstBackKey runs at most once per listener instance. The
     * flag is never reset, so each use needs a fresh instance.
     */
    public static abstract class SingleBackKeyListener implements OnBackKeyListener{

        private boolean fired = false;

        @Override
        public void onBackKey(LoadingDialog dialog) {
            if(fired)return;
            fired = true;
            onFirstBackKey(dialog);
        }

        public abstract void onFirstBackKey(LoadingDialog dialog);
    }
}
