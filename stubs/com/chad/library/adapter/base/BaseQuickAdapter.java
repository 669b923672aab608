// Stand-in for BaseRecyclerViewAdapterHelper v2's list adapter (v2 is not served by any registry).
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: subclasses make the holders and bind each item in convert. With
 * an empty view set and no items, the list shows the empty view as its one row.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final String TAG = BaseQuickAdapter.class.getSimpleName();
    public static final int EMPTY_VIEW = 0x00000555;

    protected List<T> mData;
    protected Context mContext;
    protected int mLayoutResId;
    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void bindToRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.setAdapter(this);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
    }

    private boolean showsEmptyView() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? EMPTY_VIEW : getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == EMPTY_VIEW) {
            if (emptyLayout.getParent() != null) {
                ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
            }
            return createBaseViewHolder(emptyLayout);
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // like the library: a subclass holder type K is built through its (View) constructor
        Class<?> k = holderClass(getClass());
        if (k != null && k != BaseViewHolder.class) {
            try {
                // Unlike the library, which also builds a non-static inner holder class through a
                // constructor taking the adapter and the View, this stub looks only for a (View)
                // constructor.
                java.lang.reflect.Constructor<?> c = k.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                return (K) c.newInstance(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build " + k, e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() != EMPTY_VIEW) {
            convert(holder, mData.get(position));
        }
    }

    /** The empty view, inflated into the list's own parent layout. */
    public void setEmptyView(int layoutResId) {
        // The library takes this context only from the bound RecyclerView; the stub falls back to
        // mContext, which only onCreateViewHolder sets.
        Context context = recyclerView != null ? recyclerView.getContext() : mContext;
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(context);
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(LayoutInflater.from(context).inflate(layoutResId, emptyLayout, false));
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyLayout;
    }

    public void addData(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    public void remove(int position) {
        // Out-of-range positions are ignored here. The library passes any position to List.remove,
        // which throws, and it also reports the rows after the removed one as changed.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /** The view with the id inside the row at the position, or null when that row is not laid out. */
    public View getViewByPosition(int position, int viewId) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    // ---- schedule list

    /** Replaces the items (setNewData). */
    public void g0(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** The holder type argument K of the adapter's class, or null. */
    private static Class<?> holderClass(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            java.lang.reflect.Type t = c.getGenericSuperclass();
            if (t instanceof java.lang.reflect.ParameterizedType) {
                for (java.lang.reflect.Type a : ((java.lang.reflect.ParameterizedType) t).getActualTypeArguments()) {
                    if (a instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) a)) {
                        return (Class<?>) a;
                    }
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ expandable rows (alarm tab)

    private static boolean isExpandable(Object item) {
        return item instanceof com.chad.library.adapter.base.entity.IExpandable;
    }

    private int recursiveExpand(int position, List<T> list) {
        int count = list.size();
        int pos = position + list.size() - 1;
        for (int i = list.size() - 1; i >= 0; i--, pos--) {
            T item = list.get(i);
            if (isExpandable(item)) {
                @SuppressWarnings("unchecked")
                com.chad.library.adapter.base.entity.IExpandable<T> e =
                        (com.chad.library.adapter.base.entity.IExpandable<T>) item;
                if (e.isExpanded() && e.getSubItems() != null && !e.getSubItems().isEmpty()) {
                    mData.addAll(pos + 1, e.getSubItems());
                    count += recursiveExpand(pos + 1, e.getSubItems());
                }
            }
        }
        return count;
    }

    /** Inserts the sub items of the expandable row at the position below it; returns how many rows came. */
    public int expand(int position, boolean animate, boolean shouldNotify) {
        T item = getItem(position);
        if (!isExpandable(item)) {
            return 0;
        }
        @SuppressWarnings("unchecked")
        com.chad.library.adapter.base.entity.IExpandable<T> e = (com.chad.library.adapter.base.entity.IExpandable<T>) item;
        int count = 0;
        if (!e.isExpanded()) {
            List<T> sub = e.getSubItems();
            if (sub != null && !sub.isEmpty()) {
                mData.addAll(position + 1, sub);
                count = recursiveExpand(position + 1, sub);
            }
            e.setExpanded(true);
        }
        // The animate argument is ignored, and the stub always calls notifyDataSetChanged. With
        // animate set, the library instead notifies only the parent row and the inserted range.
        if (shouldNotify) {
            notifyDataSetChanged();
        }
        return count;
    }

    public int expand(int position) {
        return expand(position, true, true);
    }

    private int recursiveCollapse(int position) {
        T item = getItem(position);
        if (!isExpandable(item)) {
            return 0;
        }
        @SuppressWarnings("unchecked")
        com.chad.library.adapter.base.entity.IExpandable<T> e = (com.chad.library.adapter.base.entity.IExpandable<T>) item;
        int count = 0;
        if (e.isExpanded() && e.getSubItems() != null) {
            List<T> sub = e.getSubItems();
            for (int i = sub.size() - 1; i >= 0; i--) {
                int pos = mData.indexOf(sub.get(i));
                if (pos < 0) {
                    continue;
                }
                count += recursiveCollapse(pos);
                mData.remove(pos);
                count++;
            }
        }
        return count;
    }

    /** Removes the rows below the expandable row at the position (their own sub rows too). */
    public int collapse(int position, boolean animate, boolean shouldNotify) {
        T item = getItem(position);
        if (!isExpandable(item)) {
            return 0;
        }
        int count = recursiveCollapse(position);
        ((com.chad.library.adapter.base.entity.IExpandable<?>) item).setExpanded(false);
        // As in expand, animate is ignored here.
        if (shouldNotify) {
            notifyDataSetChanged();
        }
        return count;
    }

    public int collapse(int position) {
        return collapse(position, true, true);
    }

    /** The position of the item's parent row (the item's own position for a top-level row), or -1. */
    public int getParentPosition(T item) {
        int position = mData.indexOf(item);
        if (position == -1) {
            return -1;
        }
        int level = isExpandable(item)
                ? ((com.chad.library.adapter.base.entity.IExpandable<?>) item).getLevel() : Integer.MAX_VALUE;
        if (level == 0) {
            return position;
        }
        for (int i = position; i >= 0; i--) {
            T temp = mData.get(i);
            if (isExpandable(temp)) {
                int l = ((com.chad.library.adapter.base.entity.IExpandable<?>) temp).getLevel();
                if (l >= 0 && l < level) {
                    return i;
                }
            }
        }
        return -1;
    }

    private final java.util.Map<RecyclerView.AdapterDataObserver, RecyclerView.AdapterDataObserver> observers =
            new java.util.HashMap<>();

    /**
     * A change reported while the list is laying itself out is passed on right after that layout (RecyclerView
     * refuses changes during a layout).
     */
    @Override
    public void registerAdapterDataObserver(final RecyclerView.AdapterDataObserver observer) {
        // This wrapper exists only in the stub; the library registers observers unwrapped. A
        // deferred change is retried every 16 ms until no layout is running, and a deferred range
        // change arrives as a full onChanged. Inserts, removals and moves are never deferred.
        RecyclerView.AdapterDataObserver wrapper = new RecyclerView.AdapterDataObserver() {
            private boolean later(final Runnable r) {
                final RecyclerView view = recyclerView;
                if (view != null && view.isComputingLayout()) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!later(r)) {
                                r.run();
                            }
                        }
                    }, 16);
                    return true;
                }
                return false;
            }

            @Override
            public void onChanged() {
                if (!later(new Runnable() {
                    @Override
                    public void run() {
                        observer.onChanged();
                    }
                })) {
                    observer.onChanged();
                }
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                if (!later(new Runnable() {
                    @Override
                    public void run() {
                        observer.onChanged();
                    }
                })) {
                    observer.onItemRangeChanged(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
                if (!later(new Runnable() {
                    @Override
                    public void run() {
                        observer.onChanged();
                    }
                })) {
                    observer.onItemRangeChanged(positionStart, itemCount, payload);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                observer.onItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                observer.onItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                observer.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        };
        observers.put(observer, wrapper);
        super.registerAdapterDataObserver(wrapper);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        RecyclerView.AdapterDataObserver wrapper = observers.remove(observer);
        super.unregisterAdapterDataObserver(wrapper != null ? wrapper : observer);
    }
}
