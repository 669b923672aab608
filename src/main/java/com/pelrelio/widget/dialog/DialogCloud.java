/*
 * Guide dialog that shows a local image file and records, per signed-in user, how often it was
 * shown, closed, clicked through or failed to load. A three-value state (idle, pending, shown),
 * guarded by lock, decides what showDelayed and dismissGuide may do. showDelayed moves idle to
 * pending after a main-thread delay and registers an observer on the activity. The observer moves
 * pending to shown by committing the fragment, and dismissGuide returns either state to idle. Each
 * counter update loads the user's CloudGuideLocalDataBean from GuideDataStore, creates one if none
 * exists, bumps a field and saves it back.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.pelrelio.R;
import com.pelrelio.model.CloudGuideLocalDataBean;
import com.un.utilax.livedata.LiveDataSetDirect;
import com.xmcamera.core.sys.XmSdkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import logging.Logger;

import r7.GuideDataStore;

import ka.ViewUtils;

import ba.DensityUtils;

import hb.ScreenUtils;

import java.io.File;

public class DialogCloud extends DialogFragment {

    /**
     * Must be set through setImagePath2 before the view is created, because onCreateView builds a
     * File from it.
     */
    private String imagePath;
    /**
     * Held only between showDelayed and dismissGuide. It is the lifecycle owner for the observer
     * and supplies the fragment manager.
     */
    private FragmentActivity activity;

    private final int stateIdle = 0;
    private final int statePending = 1;
    private final int stateShown = 2;
    private int state = stateIdle;

    /**
     * Carries the trigger for showing: a non-null value reaching observer is what starts the
     * fragment transaction.
     */
    private LiveDataSetDirect<Object> liveData = new LiveDataSetDirect<>();
    private final Object lock = new Object();

    private View.OnClickListener clickListener;

    public static DialogCloud newInstance2() {
        Logger.info("[showGuideDialog]DialogCloud newInstance()");
        DialogCloud dialogCloudSplash = new DialogCloud();
        return dialogCloudSplash;
    }

    /**
     * Called once per actual show. The last popup time is stored in seconds (e.g. 1700000000123 ms
     * becomes 1700000000), and the popup count goes up by one.
     */
    private void recordPopupShown() {
        int userId = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
        CloudGuideLocalDataBean localDataBean = GuideDataStore.load(userId);
        if (localDataBean == null) {
            localDataBean = new CloudGuideLocalDataBean();
        }
        localDataBean.setIsLastPopupSuccess("true");
        localDataBean.setLastPopupTime(System.currentTimeMillis() / 1000);
        localDataBean.setPopupCount(localDataBean.getPopupCount() + 1);
        Logger.info("[showGuideDialog] save localDataBean to sp:" + localDataBean.toString() + ". userId = " + userId);
        GuideDataStore.save(userId, localDataBean);
    }

    /**
     * Does nothing unless idle, so repeated calls before a dismiss leave only one pending show.
     * The delay counts from this call, and the state check runs on the main thread when the delay
     * ends.
     */
    public void showDelayed(FragmentActivity activity, long time) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (state == stateIdle) {
                        // Sets the value to null first, so the observer, which ignores null, does
                        // not act on an object left from an earlier round when it is attached.
                        liveData.setValue(null);
                        DialogCloud.this.activity = activity;
                        liveData.observe(activity, observer);
                        // postValue delivers the non-null trigger on a later main-thread pass.
                        // State is already pending by then, so the observer sees pending.
                        liveData.postValue(new Object());
                        state = statePending;
                    }
                }
            }
        }, time);
    }

    Observer<Object> observer = new Observer<Object>() {
        @Override
        public void onChanged(Object object) {
            // Null is the reset value from showDelayed and never means show.
            if (object == null) {
                return;
            }
            synchronized (lock) {
                // Only the pending state shows. A dismissGuide that ran first, or a second
                // delivery, does nothing.
                if (state == statePending) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(com.un.componentax.R.anim.translate_enter_from_left, com.un.componentax.R.anim.translate_exit_to_left);
                    DialogCloud.this.show(ft, "");
                    state = stateShown;
                    Logger.info("[showGuideDialog]DialogCloud show()");
                    recordPopupShown();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state with no path set, the path is read back from the bundle.
        // State becomes shown so that a later dismissGuide actually dismisses.
        if (savedInstanceState != null && imagePath == null) {
            imagePath = savedInstanceState.getString("imagePath");
            state = stateShown;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_page_dialog_cloud, container, false);
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (getContext() != null) {
            ViewUtils.setCornerRadius(v, DensityUtils.dp2px(getContext(), 16));
        }
        // Current account id. Each listener below captures it, so counters go to the user who was
        // signed in when the view was created.
        int userId = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
        ImageView cloudGuide = v.findViewById(R.id.ivCloudGuide);
        ImageView close = v.findViewById(R.id.ivClose);
        TextView check = v.findViewById(R.id.tvCheck);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudGuideLocalDataBean localCloudGuideBean = GuideDataStore.load(userId);
                if (localCloudGuideBean == null) {
                    localCloudGuideBean = new CloudGuideLocalDataBean();
                }
                localCloudGuideBean.setClickCloseDialogBtnCount(localCloudGuideBean.getClickCloseDialogBtnCount() + 1);
                Logger.info("[showGuideDialog]DialogCloud: save localDataBean to sp:" + localCloudGuideBean.toString() + ". userId = " + userId);
                GuideDataStore.save(userId, localCloudGuideBean);
                dismissGuide();
            }
        });
        // The external click listener runs before the check counter is saved and the dialog
        // closes.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                CloudGuideLocalDataBean localCloudGuideBean = GuideDataStore.load(userId);
                if (localCloudGuideBean == null) {
                    localCloudGuideBean = new CloudGuideLocalDataBean();
                }
                localCloudGuideBean.setClickCheckCloudBtnCount(localCloudGuideBean.getClickCheckCloudBtnCount() + 1);
                Logger.info("[showGuideDialog]DialogCloud:save localDataBean to sp:" + localCloudGuideBean.toString() + ". userId = " + userId);
                GuideDataStore.save(userId, localCloudGuideBean);
                dismissGuide();
            }
        });
        // A missing file closes the guide at once without counting a load failure; only Glide
        // errors below bump that counter.
        File file = new File(imagePath);
        if (!file.exists()) {
            Logger.error("[showGuideDialog]DialogCloud image file not exists");
            dismissGuide();
        } else if (getContext() != null) {
            Glide
                    .with(getContext())
                    .load(file)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (e != null) {
                                Logger.error("[showGuideDialog]DialogCloud onLoadFailed() e = " + e.getMessage());
                            } else {
                                Logger.error("[showGuideDialog]DialogCloud onLoadFailed()");
                            }
                            CloudGuideLocalDataBean localCloudGuideBean = GuideDataStore.load(userId);
                            if (localCloudGuideBean == null) {
                                localCloudGuideBean = new CloudGuideLocalDataBean();
                            }
                            localCloudGuideBean.setLoadImageFailedCount(localCloudGuideBean.getLoadImageFailedCount() + 1);
                            Logger.info("[showGuideDialog]DialogCloud save localDataBean to sp:" + localCloudGuideBean.toString() + ". userId = " + userId);
                            GuideDataStore.save(userId, localCloudGuideBean);
                            dismissGuide();
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Returning false lets Glide put the drawable into cloudGuide itself.
                            return false;
                        }
                    }).into(cloudGuide);
        } else {
            Logger.error("[showGuideDialog]DialogCloud getContext() == null");
            dismissGuide();
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            // Neither back nor an outside touch closes it. Only the close and check buttons, or a
            // load problem, call dismissGuide.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // Transparent window background, so the rounded corners set in onCreateView show.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Get and set window params
            if (getActivity() != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                int width = ScreenUtils.getDisplayMetrics(getActivity().getWindowManager()).widthPixels;
                // 80% of the display width, e.g. 1080 px gives 864 px; the height wraps the
                // content.
                width = (int) (width * .8);
                params.width = width;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Posted to the main thread, so it runs after the current callback finishes. From shown it
     * removes the observer and dismisses; from pending it only cancels the coming show; from idle
     * it does nothing.
     */
    public void dismissGuide() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (state == stateShown) {
                        liveData.removeObservers(activity);
                        activity = null;
                        try {
                            // Allowing state loss lets the dismissal go through even after the
                            // activity has saved its state. Any exception is only printed, and the
                            // state still resets to idle.
                            dismissAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        state = stateIdle;
                    } else if (state == statePending) {
                        liveData.removeObservers(activity);
                        activity = null;
                        state = stateIdle;
                    }
                }
            }

        });
    }

    public DialogCloud setImagePath2(String imagePath) {
        this.imagePath = imagePath;
        Logger.info("[showGuideDialog]DialogCloud setImagePath() imagePath = " + imagePath);
        return this;
    }

    public DialogCloud setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

}
