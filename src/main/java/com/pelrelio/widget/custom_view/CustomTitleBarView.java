/*
 * Compound title bar: inflates a layout with a left button, a title and a right button into this
 * RelativeLayout, then styles them from the CustomTitleBarView XML attributes. The constructor
 * must inflate before it applies attributes, because the attribute step writes straight into the
 * button and title fields that inflation fills. Callers add behaviour only through the two
 * click-listener setters.
 */
package com.pelrelio.widget.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.myview.AutoFitTextView;

/**
 * 自定义标题栏View
 */
public class CustomTitleBarView extends RelativeLayout {

    Button rightButton;
    Button leftButton;
    AutoFitTextView titleText;

    public CustomTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // Order matters: applyAttributes uses leftButton, rightButton and titleText, which stay
        // null until initViews has inflated the layout.
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTitleBarView);
        if(a == null) return;
        // getResourceId means the background attribute must reference a resource (a colour or a
        // drawable). When the attribute is absent, the bar falls back to color_primary.
        int i_titlebarColor = a.getResourceId(R.styleable.CustomTitleBarView_title_background_color, R.color.color_primary);
        setBackgroundResource(i_titlebarColor);
        //左侧按钮
        boolean showBack = a.getBoolean(R.styleable.CustomTitleBarView_left_button_visiable, true);
        // The left button shows by default. Hiding uses INVISIBLE, so the button keeps its space
        // and the title does not shift.
        if(showBack){
            leftButton.setVisibility(VISIBLE);
        }else{
            leftButton.setVisibility(INVISIBLE);
        }
        String btwLeftText = a.getString(R.styleable.CustomTitleBarView_left_button_text);
        if(!TextUtils.isEmpty(btwLeftText)){
            leftButton.setText(btwLeftText);
        }
        // -1 marks an absent attribute. A given drawable goes on the left side of the button text.
        int btwLeftDrawableId = a.getResourceId(R.styleable.CustomTitleBarView_left_button_drawable, -1);
        if(btwLeftDrawableId != -1){
            leftButton.setCompoundDrawablesWithIntrinsicBounds(btwLeftDrawableId, 0, 0, 0);
        }
        //标题文字
        //draw left
        int titleTextLeftDrawable = a.getResourceId(R.styleable.CustomTitleBarView_title_text_drawable, -1);
        // A title drawable replaces the text path entirely. When it is set, title_text and
        // title_text_color are never read, so the title keeps the layout's own text and colour.
        if(titleTextLeftDrawable != -1) {
            titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(titleTextLeftDrawable, 0, 0, 0);
        }else{
            String titleTextcontent = a.getString(R.styleable.CustomTitleBarView_title_text);
            if (!TextUtils.isEmpty(titleTextcontent)) {
                titleText.setText(titleTextcontent);
            }
            int titleTextColor = a.getColor(R.styleable.CustomTitleBarView_title_text_color, Color.WHITE);
            titleText.setTextColor(titleTextColor);
        }
        //右侧按钮
        boolean showRightButtonVisiable = a.getBoolean(R.styleable.CustomTitleBarView_right_button_visiable, false);
        if(showRightButtonVisiable){
            rightButton.setVisibility(VISIBLE);
        }else{
            rightButton.setVisibility(INVISIBLE);
        }
        String btwRightText = a.getString(R.styleable.CustomTitleBarView_right_button_text);
        if(!TextUtils.isEmpty(btwRightText)){
            rightButton.setText(btwRightText);
            // The right text colour is read only when right text is given. A right button with
            // only a drawable keeps the layout's text colour.
            int rightButtonTextColor = a.getColor(R.styleable.CustomTitleBarView_right_button_text_color, Color.WHITE);
            rightButton.setTextColor(rightButtonTextColor);
        }
        int btwRightDrawableId = a.getResourceId(R.styleable.CustomTitleBarView_right_button_drawable, -1);
        if(btwRightDrawableId != -1){
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, btwRightDrawableId, 0);
        }
        //recycle object
        a.recycle();
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.custom_title_bar_view, this, true);
        leftButton = findViewById(R.id.btn_back);
        rightButton = findViewById(R.id.btn_right);
        titleText = findViewById(R.id.tv_title);
    }

    public void setLeftBtnClickListener(OnClickListener onClickListener){
        leftButton.setOnClickListener(onClickListener);
    }

    public void setRightBtnClickListener(OnClickListener onClickListener){
        rightButton.setOnClickListener(onClickListener);
    }
}
