/*
 * Lists the base stations passed in through StationArgs and reports the user's choice to the host
 * activity. newInstance stores the args in the fragment's arguments bundle, and onCreate reads
 * them back. onViewCreated turns the device list into adapter rows: one device row per station
 * plus a trailing add row. Row clicks go through adapterListener, which forwards them to the
 * host's StationListener only when one was captured on attach.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.quick_recycle_adapter.AdapterBaseMultiType;

import java.util.ArrayList;
import java.util.List;

import recycler.RecyclerBinder;
import bundle.BundleConvertible;
import t8.ClickListener;
import expandable.ListItem;

public class FragmentBaseStationExist extends BaseFragment {
    ViewHolderExist views;

    /**
     * Set in onAttach from the host activity; stays null if the host does not implement
     * StationListener, which adapterListener checks before each call.
     */
    StationListener listener;
    /**
     * Non-null once onCreate has run, though its device list can be null when no arguments were
     * given.
     */
    StationArgs args;

    AdapterBaseStation.DeviceClickListener adapterListener = new AdapterBaseStation.DeviceClickListener() {
        @Override
        public void onDeviceClick(MdXmDevice device) {
            if (listener != null) {
                listener.onBaseStationSelected(device);
            }
        }

        @Override
        public void onAddClick() {
            if (listener != null) {
                listener.onAddBaseStation();
            }
        }
    };

    /**
     * Builds the rows in display order; two devices give DeviceItem, DeviceItem, AddItem. A null
     * or empty device list yields no rows at all, not even the add row.
     */
    private List<ListItem> buildItems() {
        List<ListItem> list = new ArrayList<>();
        List<MdXmDevice> devices = args.devices;
        if (devices == null || devices.isEmpty()) return list;
        for (MdXmDevice device : devices) {
            list.add(new AdapterBaseStation.DeviceItem(device));
        }
        list.add(new AdapterBaseStation.AddItem());
        return list;
    }

    private void setupList() {
        List<ListItem> items = buildItems();
        AdapterBaseStation adapter = new AdapterBaseStation(items, adapterListener);
        // activity is inherited from BaseFragment; this runs from onViewCreated, after views has
        // been created.
        RecyclerBinder.bind(activity,views.list, adapter);
        views.list.addItemDecoration(new CustomDividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
    }

    private void initExtra() {

    }

    public static FragmentBaseStationExist newInstance(StationArgs args) {
        FragmentBaseStationExist instance = new FragmentBaseStationExist();
        // The devices travel as a Serializable under the "deviceBaseStation" key, so they are kept
        // with the fragment's arguments when it is recreated.
        instance.setArguments(args.toBundle());
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (StationListener) activity;
        } catch (Exception e) {// host activity does not implement StationListener
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = new StationArgs();
        // Without arguments, args keeps a null device list and buildItems returns an empty list.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            args.readFromBundle(bundle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ViewHolderExist.layoutId, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        views = new ViewHolderExist(view);
        setupList();
        initExtra();
    }

    private static class ViewHolderExist {
        public static final int layoutId = R.layout.layout_page_select_base_station_exist;

        private RecyclerView list;

        public ViewHolderExist(View v) {
            list = v.findViewById(R.id.vList);
        }
    }

    /**
     * Two-type adapter: DeviceItem reports type 0 and uses the ViewHolder layout, AddItem reports
     * type 1 and uses ViewHolderContent. The numbers in getItemType have to match the switches in
     * onCreateDefViewHolder and convert.
     */
    private static class AdapterBaseStation extends AdapterBaseMultiType<ListItem, BaseViewHolder> {

        DeviceClickListener listener;

        public AdapterBaseStation(List<ListItem> data, DeviceClickListener listener) {
            super(data);
            this.listener = listener;
        }

        public interface DeviceClickListener {
            void onDeviceClick(MdXmDevice device);

            void onAddClick();
        }

        public static class DeviceItem implements ListItem {
            MdXmDevice device;

            public DeviceItem(MdXmDevice device) {
                this.device = device;
            }

            @Override
            public int getItemType() {
                return 0;
            }
        }

        public static class AddItem implements ListItem {
            @Override
            public int getItemType() {
                return 1;
            }
        }


        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than 0 or 1 gets no holder.
            switch (viewType) {
                case 0:
                    View view0 = LayoutInflater.from(parent.getContext()).inflate(ViewHolder.layoutId, parent, false);
                    view0.setTag(0);
                    return new ViewHolder(view0);
                case 1:
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(ViewHolderContent.layoutId, parent, false);
                    view1.setTag(1);
                    return new ViewHolderContent(view1);
            }
            return null;
        }

        @Override
        protected void convert(BaseViewHolder holder, ListItem data) {
            // The casts assume a type 0 holder is bound to a DeviceItem and a type 1 holder to an
            // AddItem, as getItemType sets up.
            switch (holder.getItemViewType()) {
                case 0:
                    bindDevice((ViewHolder) holder, (DeviceItem) data);
                    break;
                case 1:
                    bindAddItem((ViewHolderContent) holder, (AddItem) data);
                    break;
            }
        }

        private void bindDevice(ViewHolder holder, DeviceItem data) {
            final MdXmDevice device = data.device;

            // The row shows the name from the device's info object; the icon view is not set here.
            holder.nameView.setText(device.getDevInfo().getmName());


            // The listener is reattached on every bind, so a recycled row reports the device it
            // now shows.
            holder.rootLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    listener.onDeviceClick(device);
                }
            });

        }

        private void bindAddItem(ViewHolderContent holder, AddItem data) {

            holder.addBaseView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    listener.onAddClick();
                }
            });
        }

        public static class ViewHolderContent extends BaseViewHolder {
            public static final int layoutId = R.layout.layout_item_add_base_content;

            private TextView addBaseView;

            public ViewHolderContent(View v) {
                super(v);
                addBaseView = v.findViewById(R.id.vAddBase);
                // setFlags replaces every paint flag with just the underline, so anti-aliasing is
                // re-enabled on the next line; swapping the two lines would lose it.
                addBaseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                addBaseView.getPaint().setAntiAlias(true);
            }
        }

        public static class ViewHolder extends BaseViewHolder {
            public static final int layoutId = R.layout.layout_item_base_station;

            private LinearLayout rootLayout;
            private ImageView iconView;
            private TextView nameView;

            public ViewHolder(View v) {
                super(v);
                rootLayout = v.findViewById(R.id.vAll);
                iconView = v.findViewById(R.id.vIcon);
                nameView = v.findViewById(R.id.vName);
            }
        }
    }


    /**
     * Carries the device list from newInstance to onCreate; toBundle and readFromBundle must use
     * the same key.
     */
    public static class StationArgs implements BundleConvertible {
        ArrayList<MdXmDevice> devices;

        public StationArgs() {
        }

        public StationArgs(ArrayList<MdXmDevice> devices) {
            this.devices = devices;
        }

        public void readFromBundle(Bundle bundle) {
            // Casts back to the ArrayList that toBundle stored; a missing key gives a null list.
            devices = (ArrayList<MdXmDevice>) bundle.getSerializable("deviceBaseStation");
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable("deviceBaseStation", devices);
            return bundle;
        }
    }
}
