package com.pelrelio.activity.main;

/**
 * Posted to the UI thread to refresh the adapter after a cloud-lock result has been written to an
 * item.
 */
class FragmentAlarmV3$RefreshTfCardTask$TfCardListener$CloudStateListener$NotifyAdapterTask implements Runnable {

    final FragmentAlarmV3$RefreshTfCardTask$TfCardListener$CloudStateListener cloudStateListener;

    FragmentAlarmV3$RefreshTfCardTask$TfCardListener$CloudStateListener$NotifyAdapterTask(
        FragmentAlarmV3$RefreshTfCardTask$TfCardListener$CloudStateListener cloudStateListener) {
        this.cloudStateListener = cloudStateListener;
    }

    @Override
    public void run() {
        cloudStateListener.tfCardListener.task.fragment.adapter.notifyDataSetChanged();
    }
}
