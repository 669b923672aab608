/*
 * View holder for one camera card in the device list. The constructor looks up each child view
 * once by id and keeps it in a public field, so binding code sets text, icons and visibility
 * without searching the tree again. The fields cover a thumbnail and play area, name and status
 * details, a control bar with value-added, cloud, alarm, share, delete and setting entries, and a
 * second row of LED controls. They also include layouts for panorama, schedulers, the actions, 4G
 * and deleting offline devices.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.myview.AutoFitTextView;

public class ViewHolderIpc extends BaseViewHolder {
    public LinearLayout displayRoot;
    public RelativeLayout devPlay;
    public ImageView shakeGuideThumbnail;
    public RelativeLayout thumbLayout;
    public FrameLayout thumbnailFrame;
    public ImageView playIcon;
    public LinearLayout displayDetail;
    public TextView devName;
    public TextView fromUser;
    public TextView onlineText;
    public ImageView onlineImage;
    public TextView countdown;
    public TextView timeRemainder;
    public ImageView icon4G;
    public RelativeLayout displayInfo;
    public ImageView anotherServerIcon;
    public LinearLayout displayCtrl;
    public FrameLayout valueAddFrame;
    public ImageView valueAddPoint;
    public AutoFitTextView valueAddPrompt;
    public FrameLayout cloudFrame;
    public ImageView cloudPoint;
    public AutoFitTextView cloudPrompt;
    public ImageView alarmSwitch;
    public ImageView shareIcon;
    public ImageView deleteIcon;
    public ImageView settingIcon;
    public FrameLayout displayCtrl2Frame;
    public RelativeLayout displayCtrl2;
    public ImageView ledSettingIcon;
    public ImageView ledTimerIcon;
    public FrameLayout ledFrame1;
    public ImageView ledInductionIcon;
    public FrameLayout ledFrame2;
    public ImageView ledOpenIcon;
    public FrameLayout ledFrame3;
    public ImageView ledCloseIcon;
    public LinearLayout panoramaLayout;
    public LinearLayout schedulersLayout;
    public LinearLayout alarmLayout;
    public LinearLayout shareLayout;
    public LinearLayout deleteLayout;
    public LinearLayout settingLayout;
    public AppCompatTextView settingText;
    public LinearLayout layout4G;
    public LinearLayout deleteOfflineLayout;

    public ViewHolderIpc(View view) {
        // Java requires the superclass call first. Each lookup below searches only this item's
        // view, so every holder gets its own children.
        super(view);

        // findViewById returns null when the inflated layout has no view with that id, so any
        // field here can be null if the row layout leaves that view out.
        displayRoot = view.findViewById(R.id.dev_display_root);
        devPlay = view.findViewById(R.id.dev_play);
        shakeGuideThumbnail = view.findViewById(R.id.iv_shake_guide_thumbnail);
        thumbLayout = view.findViewById(R.id.thumb_rly);
        thumbnailFrame = view.findViewById(R.id.dev_thumbnail_fram);
        playIcon = view.findViewById(R.id.dev_play_icon_iv);

        // The lookup is generic and casts to the field's type at run time, so an XML view of
        // another class fails with a ClassCastException when the holder is created, not when it is
        // bound.
        displayDetail = view.findViewById(R.id.dev_display_detail);
        devName = view.findViewById(R.id.dev_name);
        fromUser = view.findViewById(R.id.dev_from_user);
        onlineText = view.findViewById(R.id.dev_online_text);
        onlineImage = view.findViewById(R.id.dev_online_img);
        countdown = view.findViewById(R.id.dev_countdown);
        timeRemainder = view.findViewById(R.id.dev_time_remainder);
        icon4G = view.findViewById(R.id.v4G);

        displayInfo = view.findViewById(R.id.dev_display_info);
        anotherServerIcon = view.findViewById(R.id.iv_another_server);

        displayCtrl = view.findViewById(R.id.dev_display_ctrl);
        // The value-added and cloud entries each have a frame, a dot image and an AutoFitTextView
        // prompt. Binding code that shows or hides one entry must handle all three of its views.
        valueAddFrame = view.findViewById(R.id.fl_dev_valueadd);
        valueAddPoint = view.findViewById(R.id.img_valueadd_point);
        valueAddPrompt = view.findViewById(R.id.vValueaddPrompt);

        cloudFrame = view.findViewById(R.id.rl_dev_cloud);
        cloudPoint = view.findViewById(R.id.img_cloud_point);
        cloudPrompt = view.findViewById(R.id.vCloudPrompt);

        alarmSwitch = view.findViewById(R.id.dev_alarm_switch);
        shareIcon = view.findViewById(R.id.dev_share);
        deleteIcon = view.findViewById(R.id.dev_delete);
        settingIcon = view.findViewById(R.id.dev_setting);

        // The LED row has two containers, a frame and the relative layout inside its ids; the
        // timer, induction, open and close icons are each looked up right after their numbered
        // frame.
        displayCtrl2Frame = view.findViewById(R.id.fl_dev_display_ctrl2);
        displayCtrl2 = view.findViewById(R.id.dev_display_ctrl2);
        ledSettingIcon = view.findViewById(R.id.img_led_ctrl_setting);
        ledTimerIcon = view.findViewById(R.id.img_led_ctrl_timer);
        ledFrame1 = view.findViewById(R.id.fl_1);
        ledInductionIcon = view.findViewById(R.id.img_led_ctrl_induction);
        ledFrame2 = view.findViewById(R.id.fl_2);
        ledOpenIcon = view.findViewById(R.id.img_led_ctrl_open);
        ledFrame3 = view.findViewById(R.id.fl_3);
        ledCloseIcon = view.findViewById(R.id.img_led_ctrl_close);

        // The share, delete, setting and alarm actions have both an icon field above and a layout
        // field here, so a change to an action's visibility or click handling may need to cover
        // both.
        panoramaLayout = view.findViewById(R.id.vLayoutPanorama);
        schedulersLayout = view.findViewById(R.id.vLayoutSchedulers);
        alarmLayout = view.findViewById(R.id.vLayoutAlarm);
        shareLayout = view.findViewById(R.id.vLayoutShare);
        deleteLayout = view.findViewById(R.id.vLayoutDelete);
        settingLayout = view.findViewById(R.id.vLayoutSetting);
        settingText = view.findViewById(R.id.vSettingText);

        // This 4G layout is a separate view from the icon4G badge in the detail block;
        // deleteOfflineLayout is likewise separate from deleteLayout.
        layout4G = view.findViewById(R.id.vLayout4G);
        deleteOfflineLayout = view.findViewById(R.id.vLayoutDeleteOffline);
    }
}
