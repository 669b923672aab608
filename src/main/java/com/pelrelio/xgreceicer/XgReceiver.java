package com.pelrelio.xgreceicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrelio.activity.main.V2MainActivity;

/**
 * Receives the tap on a push notification (extra "detail": "call" or "alarm") and opens the app.
 */
public class XgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, V2MainActivity.class);
        open.putExtra("detail", intent.getStringExtra("detail"));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(open);
    }
}
