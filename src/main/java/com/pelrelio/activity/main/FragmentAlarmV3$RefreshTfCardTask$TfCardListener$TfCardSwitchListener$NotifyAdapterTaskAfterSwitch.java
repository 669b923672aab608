package com.pelrelio.activity.main;

/**
 * UI-thread runnable that refreshes the adapter once the cloud-lock flag from a successful TF card
 * lookup is stored.
 */
class FragmentAlarmV3$RefreshTfCardTask$TfCardListener$TfCardSwitchListener$NotifyAdapterTaskAfterSwitch implements Runnable {

    final FragmentAlarmV3$RefreshTfCardTask$TfCardListener$TfCardSwitchListener switchListener;

    FragmentAlarmV3$RefreshTfCardTask$TfCardListener$TfCardSwitchListener$NotifyAdapterTaskAfterSwitch(
        FragmentAlarmV3$RefreshTfCardTask$TfCardListener$TfCardSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void run() {
        switchListener.tfCardListener.task.fragment.adapter.notifyDataSetChanged();
    }
}
