/*
 * A rename dialog with a text field for a device name, a list of preset room names that fill the
 * field when tapped, and cancel and OK buttons. setupViews finds the views, limits what the field
 * accepts and fills the list. The constructor then pre-fills the field with the current name.
 * Listeners run on button clicks, and the caller reads the entered text with getName. A
 * constructor variant also stores the current time for a camera under the current account's user
 * id.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.xmcamera.core.sys.XmSdkManager;

import guide.GuideDialogRecord;
import inputfilter.DeviceNameFilter;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class RenameDialog extends PwDialog {

    /**
     * Created by setupViews. The constructor, getName and the adapter's click handler all read it.
     */
    RenameViews views;
    DialogCancelListener cancelListener;
    ConfirmListener okListener;
    PrenameAdapter adapter;
    String deviceName;
    public static class RenameViews{
        public RenameViews(View rootView){
            titleView  = rootView.findViewById(R.id.tv_title);
            vDeviceName = rootView.findViewById(R.id.vDeviceName);
            recyclerView = rootView.findViewById(R.id.vRecyclerView);
            vCancel =rootView.findViewById(R.id.vCancel);
            vOk = rootView.findViewById(R.id.vOk);
        }
        private TextView titleView;
        private EditText vDeviceName;
        private RecyclerView recyclerView;
        private Button vCancel;
        private Button vOk;
    }

    /**
     * Zero skips the record. Any other id stores the current time in milliseconds against the
     * current account's user id and this camera.
     */
    public RenameDialog(final Context context, final String deviceName, int cameraID) {
        this(context,deviceName);
        Logger.log("[showGuideDialog] RenameDialog cameraId = " + cameraID );

        if(cameraID != 0) {
            GuideDialogRecord.record(XmSdkManager.getInstance().xmGetCurAccount().getmUserId(),cameraID, System.currentTimeMillis());
        }
    }

    public RenameDialog(final Context context,final String deviceName) {
        super(context, R.style.PwDialog, R.layout.device_rename);
        Logger.log("[showGuideDialog] RenameDialog newInstance");
        this.deviceName = deviceName;
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080-pixel-wide screen gives an 864-pixel dialog.
        lp.width = (int) (width * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        setCanceledOnTouchOutside(false);


        // Needs views to be set before this line runs.
        views.vDeviceName.setText(this.deviceName);
    }

    @Override
    public void setupViews() {
        views = new RenameViews(getWindow().getDecorView());

        // The length limit applies first, then DeviceNameFilter. The platform also applies these
        // filters to text set from code, so the pre-filled name and tapped presets are cut to 24
        // characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(24), new DeviceNameFilter()};
        views.vDeviceName.setFilters(filters);

        Resources resources = getContext().getResources();
        // A fixed list of four preset names, read from string resources so they follow the app's
        // language.
        List<String> names = new ArrayList<>();
        names.add(resources.getString(R.string.babyroom));
        names.add(resources.getString(R.string.kitchen));
        names.add(resources.getString(R.string.living_room));
        names.add(resources.getString(R.string.dining_room));


        views.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PrenameAdapter(getContext(), names);
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Each button runs its listener if one is set and then always dismisses.
        views.vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                RenameDialog.this.dismiss();
            }
        });
        views.vOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onConfirm();
                }
                RenameDialog.this.dismiss();
            }
        });

    }

    /**
     * Returns the field's text, or the empty string if reading it throws, for example when views
     * is not yet set.
     */
    public String getName(){
        String name = "";
        try{
             name = views.vDeviceName.getText().toString();
        }catch (Exception e){}
        return name;
    }

    /**
     * Either listener may be null, and that button then only dismisses.
     */
    public void setListeners(DialogCancelListener cancelListener, ConfirmListener okListener){
        this.cancelListener = cancelListener;
        this.okListener = okListener;
    }

    /**
     * An inner, non-static class, so the item click can write into the dialog's name field.
     */
    class PrenameAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        Context context;
        List<String> names;

        public PrenameAdapter(Context context, List<String> names) {
            this.context = context;
            this.names = names;
            // A null list becomes empty, so getItemCount returns 0 instead of failing.
            if (this.names == null) {
                this.names = new ArrayList<>();
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_prename, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final String name = names.get(position);
            holder.textView.setText(name);
            // Tapping a row replaces the field's text with that preset name.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    views.vDeviceName.setText(name);
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    /**
     * Holds the row's clickable container and its label from item_prename.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.vAll);
            textView = itemView.findViewById(R.id.vText);
        }
    }
}
