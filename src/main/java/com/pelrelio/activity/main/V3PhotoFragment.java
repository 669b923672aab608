/*
 * Shows the current camera account's saved photos and videos in a pinned-section list, one entry
 * per day, and has an edit mode for selecting and deleting whole days. Once storage permission is
 * granted, initListView posts loadLocalMedia to the work handler. loadLocalMedia queries the media
 * store, fills mediaGroups keyed by day string, posts setupAdapter to the UI handler and registers
 * a MediaMonitor whose Observer rebuilds the list when it fires. mediaItems is a flat list of
 * DayHeaderItem and PhotoItem pairs, so a PhotoItem's header is always at index i-1, and several
 * methods rely on that. Selection is kept on each PhotoItem, and removal finishes in
 * selectionCallback.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.photo.V2PhotoActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.DateFormatUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionListView;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.sys.XmSdkManager;
import filepath.UriPathResolver;
import mediastore.MediaRecord;
import mediastore.MediaStoreHelper;
import monitor.MediaMonitor;
import monitor.MonitorRegistry;
import handlers.WeakFragmentHandler;
import listitem.ListItem;
import permission.PermissionCallback;
import permission.PermissionHelper;
import selection.SelectionController;
import selection.SelectionCallback;
import selection.ListViewHost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class V3PhotoFragment extends BaseFragment implements PermissionCallback {

    private TextView titleView;
    private PinnedSectionListView photoListView;
    private RelativeLayout addLayout;
    private AutoFitTextView deleteAllText;
    private ImageView addButton;
    private AutoFitTextView quitText;

    private PwInfoDialog confirmDialog;
    /**
     * Used to post UI work from the worker thread, and receives message 101 that starts loading
     * after a late permission grant.
     */
    private Handler handler = new FragmentHandler(this);
    /**
     * Registered under "TAG_Media_MONITOR"; onDestroy detaches the observer and clears the
     * registry entry only while it still points to this instance.
     */
    private MediaMonitor mediaMonitor;

    /**
     * Always header, photo, header, photo..., so size()/2 is the number of days shown.
     */
    List<ListItem> mediaItems = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    /**
     * Key is the day string from DateFormatUtil.formatDay, value is every image or video of that
     * day; the observer may replace the whole map with the monitor's groups.
     */
    private HashMap<String, ArrayList<MdMediaInfo>> mediaGroups = new HashMap<>();
    private SelectionController selectionController;
    /**
     * Set by initListView so onPermissionResult does not start a second load.
     */
    boolean storageReady = false;

    /**
     * update may arrive off the UI thread, so the rebuild is posted; notifyDataSetChanged is
     * posted again so it runs after mediaItems has been refilled.
     */
    private Observer mediaObserver = new Observer() {
        @Override
        public void update(Observable subject, Object o) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null subject is ignored, so the list keeps its current content.
                    if (subject == null) return;
                    mediaGroups = ((MediaMonitor) subject).getGroups();
                    rebuildListItems();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            photoAdapter.notifyDataSetChanged();
                            updateEmptyState();
                        }
                    });
                }
            });
        }
    };

    /**
     * Appends info to its day's list and creates the list for the first item of a day; two records
     * both formatted "2017-01-01" end up in one list of size 2.
     */
    private void groupMediaByDay(MdMediaInfo info) {
        new StringBuilder().append("called with: info = [").append(info.getTransTime()).append("]");// ex."2017-01-01"
        ArrayList<MdMediaInfo> mediaInfos = mediaGroups.get(info.getTransTime());

        if (mediaInfos == null) {
            ArrayList<MdMediaInfo> infoList = new ArrayList<>();
            infoList.add(info);
            mediaGroups.put(info.getTransTime(), infoList);
        } else {
            mediaInfos.add(info);
        }
    }

    /**
     * Picks the cover uri and whether it is a video for one day's media list.
     */
    private PlaybackSource buildPlaybackSource(ArrayList<MdMediaInfo> mdMediaInfos) {
        Uri uri = null;
        boolean isVideo = false;
        if (mdMediaInfos != null && mdMediaInfos.size() > 0) {
            // Stops as soon as no account is current (the first item is then the cover). Null entries are skipped.
            for (MdMediaInfo mdMediaInfo : mdMediaInfos) {
                if (XmSdkManager.getInstance().xmGetCurAccount() == null) {
                    break;
                }
                if (mdMediaInfo == null) {
                    continue;
                }

                uri = mdMediaInfo.uri;
                if (mdMediaInfo.isVideo()) {
                    isVideo = true;
                }
                // only the first non-null item is used as the cover
                break;
            }

            // Fallback when the loop found no uri (no current account, only null entries, or a
            // null uri field): the first element is used if it is non-null, through getUri instead
            // of the field.
            if (uri == null && mdMediaInfos.get(0) != null) {
                uri = mdMediaInfos.get(0).getUri();
                if (mdMediaInfos.get(0).isVideo()) {
                    isVideo = true;
                }

            }
        }
        // autoPlay is always false for covers built here.
        return new PlaybackSource(uri, isVideo, false);
    }

    /**
     * Posted so callers on the worker thread can use it. With no days, the list and the quit text
     * are hidden and addLayout loses its click listener, so edit mode cannot be toggled on an
     * empty album.
     */
    private void updateEmptyState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaGroups.size() <= 0) {
                    quitText.setVisibility(View.INVISIBLE);
                    photoListView.setVisibility(View.GONE);
                    addLayout.setOnClickListener(null);
                } else {
                    quitText.setVisibility(View.VISIBLE);
                    photoListView.setVisibility(View.VISIBLE);
                    addLayout.setOnClickListener(V3PhotoFragment.this);
                }
            }
        });
    }

    /**
     * Only media with a uri is passed on, by its store id and MIME type.
     */
    private void saveToGallery(MdMediaInfo info) {
        if (info.getUri() != null) {
            MediaStoreHelper.insertIntoGallery(getContext(), info.getId(), info.getMimeType());
        }
    }

    /**
     * First posts the gallery work for every selected day. It then collects each selected
     * PhotoItem together with its header and hands both to the controller. The groups and items
     * are dropped from the lists in selectionCallback, which was given to the controller in
     * initListView.
     */
    private void deleteSelectedItems() {
        applySelectionToGroups(true);

        ArrayList<SelectionController.SelectionItem> removedItems = new ArrayList<>();

        if (mediaItems.size() > 0) {
            for (int i = 0; i < mediaItems.size(); i++) {
                ListItem clz = mediaItems.get(i);
                if (clz instanceof PhotoItem) {
                    PhotoItem photoItem = (PhotoItem) clz;
                    if (photoItem.isSelected()) {
                        removedItems.add(new SelectionController.SelectionItem(i, mediaItems.get(i)));
                        // A PhotoItem is never at index 0 because rebuildListItems always adds a
                        // header first; a selected photo at index 3 adds items 3 and 2.
                        removedItems.add(new SelectionController.SelectionItem(i - 1, mediaItems.get(i - 1)));
                    }
                }
            }
            selectionController.applySelection(removedItems);
        }
    }

    /**
     * Leaves edit mode and drops the selected days. applySelectionToGroups must run before the
     * items are removed, because it reads the headers from mediaItems at i-1.
     */
    SelectionCallback selectionCallback = new SelectionCallback() {
        @Override
        public void onSelectionChanged(@NonNull ViewGroup viewGroup, @NonNull SelectionController.SelectionItem[] selectionItems) {
            photoAdapter.setEditMode(false);

            applySelectionToGroups(false);
            for (SelectionController.SelectionItem selectionItem : selectionItems) {
                Object o = selectionItem.item;
                if (o instanceof ListItem) {
                    // remove uses equality and drops one occurrence per selection entry.
                    mediaItems.remove(o);
                }
            }

            quitText.setText(R.string.select);
            deleteAllText.setVisibility(View.INVISIBLE);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    photoAdapter.notifyDataSetChanged();
                }
            });
            updateEmptyState();
        }
    };

    /**
     * Runs on the work handler thread. Without a current account it returns before setupAdapter is
     * posted, so photoAdapter stays null.
     */
    private void loadLocalMedia() {
        // Clears any earlier registration before this load registers its own monitor.
        if (MonitorRegistry.get("TAG_Media_MONITOR") != null) {
            MonitorRegistry.remove("TAG_Media_MONITOR");
        }

        XmAccount account = xmSystem.xmGetCurAccount();
        if(account == null){
            return;
        }

        // The query scope is "ipc360Pro/<username>/", so each account sees only its own folder.
        String relativePath = String.format("%s/%s/", "ipc360Pro", account.getmUsername());
        List<MediaRecord> records = MediaStoreHelper.query(getContext(), relativePath);

        for (MediaRecord record : records) {
            // Records that are neither image nor video are left out of the groups.
            if (!record.isImage() && !record.isVideo()) {
                continue;
            }
            final MdMediaInfo info = new MdMediaInfo();
            info.setUri(record.getUri());
            info.setPath(UriPathResolver.resolvePath(getContext(), record.getUri()));
            info.setMimeType(record.getMimeType());
            info.setId(record.getId());
            info.setTime(record.getTime());
            info.setTransTime(DateFormatUtil.formatDay(record.getTime()));
            groupMediaByDay(info);
        }

        // setupAdapter touches views, so it is posted to the UI handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupAdapter();
            }
        });

        if (mediaGroups != null) {
            // The monitor is built on the same map instance this fragment fills.
            mediaMonitor = new MediaMonitor(mediaGroups, activity);
            MonitorRegistry.register("TAG_Media_MONITOR", mediaMonitor);
            mediaMonitor.addObserver(mediaObserver);
        }
    }

    /**
     * Counts selected days; there is one PhotoItem per day.
     */
    private int countSelectedItems() {
        int count = 0;
        for (ListItem item : mediaItems) {
            if (item instanceof PhotoItem) {
                PhotoItem photoItem = (PhotoItem) item;
                if (photoItem.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The adapter wraps the mediaItems instance itself, so later clear/add calls in
     * rebuildListItems become visible after notifyDataSetChanged.
     */
    private void setupAdapter() {
        rebuildListItems();
        photoAdapter = new PhotoAdapter(mediaItems);
        new StringBuilder().append("mPhotoItem size = ").append(mediaItems.size());
        photoListView.setAdapter(photoAdapter);
        updateEmptyState();
    }

    /**
     * Days sort newest first. Keys "2017-01-02" and "2017-01-01" give [header 01-02, photo, header
     * 01-01, photo].
     */
    private void rebuildListItems() {
        mediaItems.clear();
        Object[] keys = mediaGroups.keySet().toArray();
        Arrays.sort(keys, new DateDescComparator());

        for (int i = 0; i < keys.length; i++) {
            new StringBuilder().append("init Item key.length:").append(keys.length);
            String day = (String) keys[i];

            //当天最后一次拍摄时间
            MediaTimeComparator comparator = new MediaTimeComparator();
            ArrayList<MdMediaInfo> mdMediaInfos = mediaGroups.get(keys[i]);
            Collections.sort(mdMediaInfos, comparator);//从大到小排序，按时间从新到旧排

            // After the sort, element 0 is the newest media, so its time is the day's latest; each
            // day's list is assumed to be non-empty.
            String lastMediaTimeString = activity.getString(R.string.the_last_picture_happened_at) + DateFormatUtil.formatTime(mdMediaInfos.get(0).getTime());

            mediaItems.add(new DayHeaderItem(day, lastMediaTimeString));

            PlaybackSource playbackSource = buildPlaybackSource(mdMediaInfos);
            // The PhotoItem carries the day's media count and cover; buildPlaybackSource sees the
            // list already sorted, so its cover is the newest usable item.
            mediaItems.add(new PhotoItem(mdMediaInfos.size(), playbackSource.uri, playbackSource.video, playbackSource.autoPlay));
        }
        new StringBuilder().append("mPhotoItem size = ").append(mediaItems.size());
    }

    /**
     * addLayout stays visible as the select/cancel toggle while its add icon is hidden;
     * deleteAllText clicks go to onClick.
     */
    private void setupTitleBar() {
        deleteAllText.setSingleLine();
        addLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);

        quitText.setSingleLine();
        quitText.setText(AppContextHolder.getInstance().getApplication().getResources().getString(R.string.select));
        deleteAllText.setOnClickListener(this);
    }

    /**
     * The loading indicator is shown and hidden on the work thread around loadLocalMedia.
     */
    private void initListView() {
        storageReady = true;

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.showLoading();
                loadLocalMedia();
                activity.hideLoading();
            }
        });

        //init SelectionController
        selectionController = new SelectionController(new ListViewHost(photoListView), selectionCallback);

        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes mediaItems directly, so list rows and mediaItems must stay in
                // step.
                final ListItem clz = mediaItems.get(position);
                if (clz instanceof PhotoItem) {
                    if (photoAdapter != null && !photoAdapter.isEditMode()) {
                        Intent intent = new Intent(activity, V2PhotoActivity.class);
                        Bundle bundle = new Bundle();
                        // The day comes from the header just above the tapped PhotoItem and is
                        // passed as "media_day"; request code 100 gets no special handling in
                        // onActivityResult.
                        bundle.putString("media_day", ((DayHeaderItem) mediaItems.get(position - 1)).getDay());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                        activity.onPhotoOpened();
                    } else {
                        // 仅编辑模式时，执行选择处理
                        if (mediaItems.contains(clz)) {
                            PhotoItem photoItem = (PhotoItem) clz;
                            if (photoItem.isSelected()) {
                                photoItem.setSelected(false);
                            } else {
                                photoItem.setSelected(true);
                            }
                        }

                        photoAdapter.notifyDataSetChanged();

                        int selectedItems = countSelectedItems();
                        // Compares against the day count: with 3 days (6 items), 2 selected shows
                        // "Delete(2/3)" and 3 selected shows the delete-all label.
                        if (selectedItems != (mediaItems.size() / 2)) {
                            deleteAllText.setText(getString(R.string.delete) + "(" + selectedItems + "/" + (mediaItems.size() / 2) + ")");
                        } else {
                            deleteAllText.setText(R.string.delete_all);
                        }
                    }
                }
            }
        });
    }

    private void bindViews(View v) {
        titleView = v.findViewById(R.id.v2_tv_title);
        photoListView = v.findViewById(R.id.v2_photo_listv);
        addLayout = v.findViewById(R.id.v2_tv_addlayout);
        deleteAllText = v.findViewById(R.id.v2_tv_delete_all);
        addButton = v.findViewById(R.id.v2_tv_addbtn);
        quitText = v.findViewById(R.id.tv_quit);
    }

    /**
     * Selections are cleared first, even when no adapter exists yet, so each mode switch starts
     * with nothing selected.
     */
    private void toggleEditMode() {
        deselectAllItems();
        if (photoAdapter == null) {
            return;
        }
        if (photoAdapter.isEditMode()) {
            photoAdapter.setEditMode(false);
            quitText.setText(R.string.select);
            deleteAllText.setVisibility(View.INVISIBLE);
            photoAdapter.notifyDataSetChanged();
        } else {
            photoAdapter.setEditMode(true);
            quitText.setText(R.string.cancel);
            deleteAllText.setText(R.string.delete_all);
            deleteAllText.setVisibility(View.VISIBLE);
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each selected PhotoItem, finds the day through the header at i-1. Returning on a missing
     * group also skips every later item.
     */
    private void applySelectionToGroups(boolean isDelete) {
        if (mediaItems.size() > 0) {
            for (int i = 0; i < mediaItems.size(); i++) {
                ListItem clz = mediaItems.get(i);
                if (clz instanceof PhotoItem && ((PhotoItem) clz).isSelected()) {
                    final String day = ((DayHeaderItem) mediaItems.get(i - 1)).getDay();
                    final ArrayList<MdMediaInfo> mediaList = mediaGroups.get(day);
                    if (mediaList == null) {
                        return;
                    }

                    if (!isDelete) {
                        // Only the map is changed here while mediaItems is being iterated, so the
                        // loop index stays valid.
                        mediaGroups.remove(day);
                    } else {
                        // With isDelete, each media item of the day is passed to saveToGallery on
                        // the work thread.
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading();
                                for (MdMediaInfo info : mediaList) {
                                    saveToGallery(info);
                                }
                                activity.hideLoading();
                            }
                        });
                    }
                }
            }
        }
    }

    private void selectAllItems() {
        for (ListItem item : mediaItems) {
            if (item instanceof PhotoItem) {
                PhotoItem photoItem = (PhotoItem) item;
                photoItem.setSelected(true);
            }
        }
    }

    private void deselectAllItems() {
        for (ListItem item : mediaItems) {
            if (item instanceof PhotoItem) {
                PhotoItem photoItem = (PhotoItem) item;
                photoItem.setSelected(false);
            }
        }
    }

    /**
     * When nothing is selected, confirming selects every day first; this matches onClick, which
     * allows a delete while the label reads delete-all.
     */
    private void confirmDelete() {
        confirmDialog = activity.showConfirmDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null, null, new ConfirmListener() {
            @Override
            public void onConfirm() {
                if (countSelectedItems() == 0) {
                    selectAllItems();
                }
                deleteSelectedItems();
            }
        }, null);
        confirmDialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a current account the activity closes before any view setup.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }

        initFragment();

        if (!PermissionHelper.hasPermission(getActivity(), PermissionHelper.PermissionType.Storage)) {
            // The result arrives in onPermissionResult with code 109.
            activity.requestPermission(activity, PermissionHelper.PermissionType.Storage, 109, true);
        } else {
            initListView();
        }

        // Runs on both paths, so the empty state is applied before loading finishes.
        updateEmptyState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * titleView also uses this listener, but its id matches neither branch, so its clicks do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.v2_tv_addlayout) {
            toggleEditMode();
        } else if (viewId == R.id.v2_tv_delete_all) {
            // Deletes when the label reads delete-all (no selection or all days selected) or at
            // least one day is selected.
            if (deleteAllText.getText().toString().equals(AppContextHolder.getInstance().getApplication().getResources().getString(R.string.delete_all)) || countSelectedItems() != 0) {
                confirmDelete();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The fragment is registered with the activity before super.onCreate runs.
        activity.registerFragment(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_v2_photo, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        if (mediaMonitor != null) {
            mediaMonitor.deleteObserver(mediaObserver);
            // The entry is removed only if it still points to this fragment's monitor, so a
            // monitor registered later by another load stays in place.
            if (MonitorRegistry.get("TAG_Media_MONITOR") == mediaMonitor) {
                MonitorRegistry.remove("TAG_Media_MONITOR");
            }
        }
        activity.unregisterFragment(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an account the views are never bound; onActivityCreated checks the account again
        // and returns early.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }

        bindViews(view);
        titleView.setText(R.string.ablum);
        titleView.setOnClickListener(this);
        setupTitleBar();
    }

    @Override
    public void onPermissionResult(boolean isAllSuccess, int code) {
        // Only a full grant for request 109 counts; storageReady stops a second load when
        // initListView already ran.
        if (code == 109 && isAllSuccess) {
            if (!storageReady) {
                handler.sendEmptyMessage(101);
            }
        }
    }

    private static class FragmentHandler extends WeakFragmentHandler<V3PhotoFragment> {

        public FragmentHandler(V3PhotoFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(V3PhotoFragment fragment, Message msg) {
            switch (msg.what) {
                case 101: {
                    fragment.initListView();
                    fragment.updateEmptyState();
                    break;
                }
            }
        }
    }

    /**
     * Cover data for one day's PhotoItem: uri, video flag and autoPlay flag.
     */
    private class PlaybackSource {
        Uri uri;
        boolean video;
        boolean autoPlay;
        PlaybackSource(Uri uri, boolean video, boolean autoPlay) {
            this.uri = uri;
            this.video = video;
            this.autoPlay = autoPlay;
        }
    }

    /**
     * Returns a positive value when o2 is later, so later media sorts first; for times 100 and
     * 200, compare gives 100 and 200 comes first.
     */
    private class MediaTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            MdMediaInfo m1 = (MdMediaInfo) o1;
            MdMediaInfo m2 = (MdMediaInfo) o2;
            //从大到小排
            return (int) (m2.getTime() - m1.getTime());
        }
    }

    /**
     * Parses "yyyy-MM-dd" keys and returns -1 when the first day is later, so "2017-01-02" sorts
     * before "2017-01-01". A key that fails to parse compares as -1.
     */
    private class DateDescComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {

            String s1 = (String) o1;
            String s2 = (String) o2;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dt1 = sdf.parse(s1);
                Date dt2 = sdf.parse(s2);

                if (dt1.getTime() > dt2.getTime()) {
                    return -1;
                } else if (dt1.getTime() < dt2.getTime()) {
                    return 1;
                } else {
                    return 0;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            return -1;
        }
    }
}
