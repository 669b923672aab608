/*
 * Shows a grid of alarm types, each an icon button with a label, taken from the fixed alarmTypes
 * array. onViewCreated finds the grid and calls setupGrid, which attaches the adapter. setupGrid
 * then waits for the first global layout to work out the cell size from the grid's measured width
 * and height. The adapter applies that size to the item views it inflates and reports icon taps,
 * with the tapped type value, to its OnTypeClickListener.
 */
package com.pelrelio.activity.alarm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class CloudAlarmFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private GridView gridView;

    /**
     * Array order is display order; the sizing code treats the array as rows of two.
     */
    private final int[] alarmTypes = new int[]{
            AlarmTypeAdapter.MOVE_DETECT,
            AlarmTypeAdapter.CALL};

    private AlarmTypeAdapter adapter;

    private void setupGrid() {
        adapter = new AlarmTypeAdapter(getActivity(), alarmTypes);
        adapter.setOnTypeClickListener(new AlarmTypeAdapter.OnTypeClickListener() {
            @Override
            public void onTypeClick(int type) {
            }
        });

        gridView.setAdapter(adapter);
        // size the items once the grid has been laid out
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Worked example: a 1000 by 600 pixel grid with space 20 gives itemWidth (1000 -
                // 40) / 2 = 480. With two types the row divisor is 2 / 2 = 1, so itemHeight is 600
                // - 40 = 560. Both divisions are integer and round down.
                int space = com.pelrelio.myutil.AppContextHolder.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_size);
                int gridWidth = gridView.getWidth();
                int gridHeight = gridView.getHeight();
                int itemWidth = (gridWidth - 2 * space) / 2;
                int itemHeight = (gridHeight - 2 * space) / (alarmTypes.length / 2);
                gridView.setHorizontalSpacing(space);
                gridView.setVerticalSpacing(space);
                adapter.setItemSize(itemWidth, itemHeight);
                // Removing itself makes the sizing run once, on the first layout pass.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void findGrid(View root) {
        gridView = root.findViewById(R.id.alarm_type_grid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Optional string arguments are copied when present; otherwise both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cloud_alarm, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findGrid(view);
        setupGrid();
    }

    private static class AlarmTypeAdapter extends BaseAdapter {
        /**
         * The two types are distinct bit values, 1 and 2.
         */
        public static final int MOVE_DETECT = 1;        // 移动侦测
        public static final int CALL = 0x1 << 1;        // 反向呼叫

        private Context context;
        private int[] types;
        private int itemWidth;
        private int itemHeight;

        private OnTypeClickListener listener;
        /**
         * One holder field shared across calls; getView overwrites it each time with the holder of
         * the view it returns.
         */
        private ItemHolder holder;

        AlarmTypeAdapter(Context context, int[] types) {
            this.context = context;
            this.types = types;
        }

        public void setOnTypeClickListener(OnTypeClickListener listener) {
            this.listener = listener;
        }

        public void setItemSize(int width, int height) {
            this.itemWidth = width;
            this.itemHeight = height;
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            return types[position];
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Size is set only on freshly inflated views, using whatever setItemSize last stored;
            // recycled views keep the layout params they already have. The cast holds because
            // inflating with a GridView parent yields AbsListView layout params.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.alarm_type_grid_item, parent, false);
                holder = new ItemHolder(convertView);
                AbsListView.LayoutParams pms = (AbsListView.LayoutParams) convertView.getLayoutParams();
                pms.width = itemWidth;
                pms.height = itemHeight;
                convertView.setLayoutParams(pms);
            } else {
                // The ItemHolder constructor stored itself as the view's tag, so a recycled view
                // hands its holder back here.
                holder = (ItemHolder) convertView.getTag();
            }

            // A new listener on each call, so the captured position matches the row this view now
            // shows; with no listener set, taps are ignored.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTypeClick(types[position]);
                    }
                }
            });

            // A type other than the two constants leaves the icon and label as they were.
            switch (types[position]) {
                case MOVE_DETECT:
                    holder.icon.setImageResource(R.drawable.alarm_move);
                    holder.label.setText("移动侦测");
                    break;
                case CALL:
                    holder.icon.setImageResource(R.drawable.alarm_call);
                    holder.label.setText("反向呼叫");
                    break;
            }

            return convertView;
        }

        class ItemHolder {
            ImageButton icon;
            TextView label;

            ItemHolder(View itemView) {
                icon = itemView.findViewById(R.id.iv_btn);
                label = itemView.findViewById(R.id.tv_alarm);
                // Tagging the view lets getView reuse this holder when the view is recycled.
                itemView.setTag(this);
            }
        }

        public interface OnTypeClickListener {
            void onTypeClick(int type);
        }
    }
}
