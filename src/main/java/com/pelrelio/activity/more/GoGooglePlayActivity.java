/*
 * Lets the user either return to the caller or download an app from Google Play. The setup view
 * and the download button share one listener that picks the action by view id. Returning sets
 * RESULT_OK, finishes and plays the exit transition. The download tries the Play Store app first
 * and falls back to the web page if that launch throws. On create, the hint text is shown with a
 * fixed substring coloured when present.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.custom_view.CustomTitleBarView;

import transition.ActivityTransition;

public class GoGooglePlayActivity extends BaseActivity {
    private final String TAG = "GoGooglePlayActivity";
    private TextView setupView;
    private TextView hintText;
    private Button downloadButton;
    private CustomTitleBarView titleBar;

    /**
     * setResult must come before finish so the calling activity receives RESULT_OK.
     */
    private void goBack(){
        setResult(RESULT_OK);
        finish();
        ActivityTransition.finishTransition(this);
    }

    /**
     * Launches with a fixed package id, not this app's own package name.
     */
    private void openGooglePlay() {
        try {
            String Package = getActivityContext().getPackageName();
            if (Package != null) {
                Uri uri = Uri.parse("market://details?id=" + "com.nexhthome");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to the store package means startActivity throws if the
                // store app is missing; that exception leads to the catch below.
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback opens the same listing as an https link that any browser can handle.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.nexhthome");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityContext().startActivity(intent);
        }
    }
    private void initViews2() {
        setupView= findViewById(R.id.vSetup);
        hintText=findViewById(R.id.tv2);
        downloadButton=findViewById(R.id.vGoDownload);
        titleBar=findViewById(R.id.title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupView.setOnClickListener(new ButtonClickListener());
        downloadButton.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Colours only the first match. For example, with "go ugohome now", indexOf gives 3 and the
     * span covers 3 to 10, the seven characters of "ugohome". With EXCLUSIVE_EXCLUSIVE, text
     * inserted at either edge is not coloured.
     */
    private void showHintText(String text){
        String string="ugohome";
        int index=0;
        if(text.contains(string)){
            index=text.indexOf(string);
            SpannableString spannableString=new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#EF2A2F")), index, (index + string.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setText(spannableString);

        }else{
            hintText.setText(text);
        }
    }

    /**
     * Ids other than the two registered views fall through both branches and do nothing.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if(id == R.id.vSetup){
                goBack();

            }else if(id == R.id.vGoDownload){
                openGooglePlay();

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_google_play);
        initViews2();
        // Must follow initViews2, because showHintText writes to hintText, which is bound there.
        showHintText(getApplication().getResources().getString(R.string.str_hint_back_half));
    }

}
