/*
 * Shows a centered dialog that lists week days with check marks and returns the chosen days as a
 * bit mask. The mask starts from the "weekOpt" argument and lives in selectedWeekDays, where row
 * taps toggle its bits. It reaches the host through RepeatTypeListener only when OK is pressed,
 * and Cancel just closes the dialog. The adapter reads and writes the same field, so
 * notifyDataSetChanged redraws the check marks from the current mask.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.PopupDialogFragment;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import java.util.ArrayList;

public class CustomDayListDialogFragment extends PopupDialogFragment {

    DialogViews views;
    /**
     * Bit mask of chosen days; onBindViewHolder maps each list row to one of bits 0 to 6.
     */
    int selectedWeekDays = 0;
    /**
     * Set in onAttach from the host context.
     */
    RepeatTypeListener callback;


    /**
     * Without a "weekOpt" argument the mask starts at 0, so no day is checked.
     */
    public static DialogFragment newInstance() {
        CustomDayListDialogFragment fragment = new CustomDayListDialogFragment();
        fragment.putLayoutArgs(R.layout.common_dialog_list_two_button, Gravity.CENTER);
        return fragment;
    }

    /**
     * Stores the starting mask under "weekOpt" in the fragment arguments, which onCreateDialog
     * reads back.
     */
    public static DialogFragment newInstanceForWeeks(int weeksSelected) {
        CustomDayListDialogFragment fragment = new CustomDayListDialogFragment();
        fragment.putLayoutArgs(R.layout.common_dialog_list_two_button, Gravity.CENTER);
        Bundle inBundle = fragment.getArguments();
        inBundle.putInt("weekOpt", weeksSelected);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ClassCastException is swallowed, leaving callback null when the host does not
        // implement RepeatTypeListener.
        try {
            callback = (RepeatTypeListener) context;
        } catch (Exception exception) {
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The parent dialog is built first; contentView, used below for the view lookups, belongs
        // to PopupDialogFragment.
        Dialog rootDialog = super.onCreateDialog(savedInstanceState);
        selectedWeekDays = getArguments().getInt("weekOpt", 0);
        views = new DialogViews(contentView);

        //设置recycleview相关参数
        views.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // If the label list is null, the adapter replaces it with an empty one.
        CommonListAdapter adapter = new CommonListAdapter(getContext(), RepeatTypeData.getWeekDayResIds());
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        //设置按钮等回调
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the final mask to the host, then closes the dialog.
                callback.onWeekDaysSelected(selectedWeekDays);
                dismiss();
            }
        });

        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootDialog;
    }


    /**
     * Non-static inner class so it can read and toggle the enclosing fragment's selectedWeekDays.
     */
    class CommonListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        Context context;
        ArrayList<Integer> labelResIds;

        public CommonListAdapter(Context context, ArrayList<Integer> labelResIds) {
            this.context = context;
            this.labelResIds = labelResIds;
            if (this.labelResIds == null) {
                this.labelResIds = new ArrayList<>();
            }
        }


        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {

            // Labels are resolved through the application context, not through the adapter's
            // context field.
            Resources ourResource = AppContextHolder.getInstance().getContext().getResources();

            holder.label.setText(ourResource.getString(labelResIds.get(position)));

            // maps the list position to its bit in the week-day mask
            final int weekIndex = (position + 6) % 7;

            // Position 0 gives (0+6)%7 = 6, position 1 gives 0, and position 6 gives 5, so the
            // first row owns bit 6. With a mask of 65 (bits 6 and 0), rows 0 and 1 are checked.
            // Bits 0 to 6 never reach the sign bit, so the > 0 test is enough.
            if ((selectedWeekDays & (1 << weekIndex)) > 0) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            // A new listener is set on each bind, capturing weekIndex so the row toggles its own
            // bit.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ((selectedWeekDays & (1 << weekIndex)) > 0) {
                        //包含指定的星期，取消
                        selectedWeekDays &= ~(1 << weekIndex);
                    } else {
                        //未选，此处仅添加至选择列表中
                        selectedWeekDays |= (1 << weekIndex);
                    }

                    //更新显示对钩
                    CommonListAdapter.this.notifyDataSetChanged();
                }
            });

        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent supplies layout params, while false leaves attaching to
            // RecyclerView.
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.common_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // One row per label resource id.
            return labelResIds.size();
        }

    }

    /**
     * The vArrow view serves as the row's check mark.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private TextView label;
        private ImageView checkIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.vItemAll);
            label = itemView.findViewById(R.id.vText);
            checkIcon = itemView.findViewById(R.id.vArrow);
        }
    }

    /**
     * Holds the dialog's views, looked up once in contentView.
     */
    private static class DialogViews {
        private LinearLayout rootLayout;
        private RecyclerView recyclerView;
        private Button cancelButton;
        private Button okButton;

        public DialogViews(View rootView) {
            rootLayout = rootView.findViewById(R.id.vAll);
            recyclerView = rootView.findViewById(R.id.vRecyclerView);
            cancelButton = rootView.findViewById(R.id.vCancel);
            okButton = rootView.findViewById(R.id.vOk);
        }
    }

}
