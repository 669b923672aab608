/*
 * Shows a centered list dialog of repeat options and reports the chosen one to the host.
 * newInstance records which row is currently selected, onCreate copies it into selectedPos, and
 * onCreateDialog fills a RecyclerView from RepeatTypeData through the inner adapter. Every row
 * except the last marks the selected row with a check and, when tapped, sends its type to the
 * listener captured in onAttach. The last row instead opens the custom-day dialog and closes this
 * one, while the cancel button only dismisses.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.widget.PopupDialogFragment;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import java.util.ArrayList;

public class RepeatTypeListDialogFragment extends PopupDialogFragment {

    /**
     * pos is a row index into RepeatTypeData.getItems(); a value that matches no row leaves every
     * check mark hidden.
     */
    public static DialogFragment newInstance(int pos) {
        RepeatTypeListDialogFragment f = new RepeatTypeListDialogFragment();
        f.putLayoutArgs(R.layout.common_dialog_list, Gravity.CENTER);
        Bundle args = f.getArguments();
        args.putInt("arg_pos",pos);
        return f;
    }

    ListDialogHolder views;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        views = new ListDialogHolder(contentView);

        views.list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The items are string resource ids, which are resolved to text at bind time.
        CommonListAdapter adapter = new CommonListAdapter(getContext(),RepeatTypeData.getItems());
        views.list.setAdapter(adapter);

        views.list.setItemAnimator(new DefaultItemAnimator());
        views.list.addItemDecoration(new CustomDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        views.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    RepeatTypeListener listener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RepeatTypeListener; otherwise the cast failure is ignored and
        // listener is not set.
        try {
            listener = (RepeatTypeListener)context;
        } catch (Exception e) {

        }
    }

    /**
     * Starts at -1, which matches no row, until onCreate replaces it. onCreate runs before
     * onCreateDialog, so the adapter sees the stored position.
     */
    int selectedPos = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There is no null check on the arguments, so the fragment must be built through
        // newInstance.
        selectedPos = getArguments().getInt("arg_pos");
    }

    private static class ListDialogHolder {
        private LinearLayout root;
        private TextView title;
        private RecyclerView list;
        private Button cancel;

        public ListDialogHolder(View root) {
            this.root = root.findViewById(R.id.vAll);
            title = root.findViewById(R.id.tv_title);
            list = root.findViewById(R.id.vRecyclerView);
            cancel = root.findViewById(R.id.vCancel);
        }
    }

    /**
     * A non-static inner class, so row clicks can reach selectedPos, listener, getActivity() and
     * dismiss() of the enclosing fragment.
     */
    class CommonListAdapter extends RecyclerView.Adapter<RepeatTypeListDialogFragment.ItemViewHolder> {
        Context context;
        ArrayList<Integer> items;
        public CommonListAdapter(Context context, ArrayList<Integer> items) {
            this.context = context;
            this.items = items;
            // A null list is replaced by an empty one, which gives a count of zero instead of
            // failing in getItemCount.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
        }
        @Override
        public RepeatTypeListDialogFragment.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = new RepeatTypeListDialogFragment.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.common_list_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RepeatTypeListDialogFragment.ItemViewHolder holder, final int position) {
            // The last position is reserved for the custom option. For example, with four items,
            // rows 0 to 2 are ordinary types and row 3 opens the custom-day dialog; an empty list
            // binds no rows at all.
            if (position == items.size() -1) {
                //custom
                holder.arrow.setImageResource(R.drawable.arrow_right);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The custom dialog is shown in its own fade transaction before this one
                        // is dismissed, so the user moves straight from one popup to the next.
                        DialogFragment f = CustomDayListDialogFragment.newInstance();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        f.show(transaction,"custom");
                        RepeatTypeListDialogFragment.this.dismiss();
                    }
                });
            } else {
                //other
                holder.arrow.setImageResource(R.drawable.check);
                // Only the row equal to selectedPos shows the check. INVISIBLE rather than GONE
                // keeps the icon's space, so all labels line up.
                if (position == selectedPos) {
                    holder.arrow.setVisibility(View.VISIBLE);
                } else {
                    holder.arrow.setVisibility(View.INVISIBLE);
                }
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is mapped back to a type through RepeatTypeData, so the
                        // listener receives a type value rather than a row index.
                        int type = RepeatTypeData.getTypeAt(position);
                        listener.onTypeSelected(type);
                        dismiss();
                    }
                });
            }

            // Text is resolved through the application-wide context held by AppContextHolder, not
            // through the adapter's context.
            Resources r = com.pelrelio.myutil.AppContextHolder.getInstance().getContext().getResources();
            holder.text.setText(r.getString(items.get(position)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private TextView text;
        private ImageView arrow;

        public ItemViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.vItemAll);
            text = view.findViewById(R.id.vText);
            arrow = view.findViewById(R.id.vArrow);
        }
    }
}
