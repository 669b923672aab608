/*
 * Common base for the app's fragments: it logs lifecycle steps, keeps a cast reference to the
 * hosting BaseActivity, and owns an optional background Handler. Each init call replaces that
 * Handler's looper, and onDestroy shuts it down. isAlive reports false once onDetach has run, and
 * the fragment passes itself to HandlerThreads as that AliveCheck. Subclasses override onClick for
 * views bound through findViewAndBindClick, and onQueueIdle for work deferred until the main queue
 * first goes idle after the view exists.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmSystem;

import handler.AliveCheck;
import handler.HandlerThreads;

import handlers.WeakFragmentHandler;

import logging.Logger;

public class BaseFragment extends Fragment implements View.OnClickListener, AliveCheck {
    /**
     * Runs on the main looper. onHandleMessage only defers to the WeakFragmentHandler base, so
     * messages sent to uiHandler get no fragment-specific handling here.
     */
    private static class FragmentHandler extends WeakFragmentHandler<BaseFragment> {

        FragmentHandler(BaseFragment obj) {
            super(obj, Looper.getMainLooper());
        }

        @Override
        public void onHandleMessage(BaseFragment moduleObj, Message msg) {
            super.onHandleMessage(moduleObj, msg);
        }

    }

    /**
     * Set in onAttach by casting the host, so placing this fragment in an activity that is not a
     * BaseActivity throws ClassCastException.
     */
    public BaseActivity activity;
    /**
     * Only ever set to true, in onDetach, so an instance stays not alive after its first detach.
     */
    protected boolean detached = false;
    public Handler uiHandler = new FragmentHandler(this);
    /**
     * Null until initHandler or initHandlerWithCallback runs, and null again after onDestroy.
     */
    public Handler workHandler = null;
    public PelrelioApplication app = PelrelioApplication.getInstance();
    public IXmSystem xmSystem = XmSdkManager.getInstance();
    protected Fragment self = this;

    /**
     * Searches the host activity's whole view tree, not this fragment's own view, and throws
     * NullPointerException when the fragment is not attached, because getActivity() is then null.
     */
    protected View findViewById2(int id) {
        return getActivity().findViewById(id);
    }

    /**
     * The id must exist in the activity's layout, since a missing view makes setOnClickListener
     * throw NullPointerException; clicks on the view then arrive at this fragment's onClick.
     */
    protected View findViewAndBindClick(int id) {
        View view = getActivity().findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.info("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onViewCreated");
        // Returning false removes the idle handler after one call, so onQueueIdle runs once per
        // onViewCreated, when the thread's queue next runs out of pending messages.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                onQueueIdle();
                return false;
            }
        });
    }

    protected void onQueueIdle() {

    }

    @Override
    public boolean isAlive() {
        return !detached;
    }

    public void initHandler() {
        // The old looper is quit before the Handler is replaced, so repeated calls do not leave
        // earlier loopers running.
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        workHandler = HandlerThreads.create(this);
    }

    public void initHandlerWithCallback(HandlerThreads.WorkCallback callback) {
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        workHandler = HandlerThreads.createWithCallback(this, callback);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onCreate");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new StringBuilder().append("[Lifecycle]").append(this.getClass().getSimpleName()).append(" fragment: onDestroy");
        // Pending work for this handler is removed, then its looper is quit and the field cleared,
        // so later null checks here and in initHandler see no handler.
        if (null != workHandler) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        new StringBuilder().append("[Lifecycle]").append(this.getClass().getSimpleName()).append(" fragment: onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("[Lifecycle]" + this.getClass().getSimpleName() + " fragment: onStop");
    }

    // album
    /**
     * Sets up the fragment's worker handler; V3PhotoFragment posts its loading work to it.
     */
    public void initFragment() {
        initHandler();
    }

}
