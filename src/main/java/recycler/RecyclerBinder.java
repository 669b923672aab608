/*
 * Shows an adapter as a vertical list: puts a LinearLayoutManager on the view, then attaches the
 * adapter through BaseQuickAdapter's own bindToRecyclerView when it is one, and setAdapter
 * otherwise.
 */
package recycler;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** Shows an adapter in a vertical list. */
public class RecyclerBinder {
    public static void bind(Activity activity, RecyclerView view, RecyclerView.Adapter<?> adapter) {
        view.setLayoutManager(new LinearLayoutManager(activity));
        if (adapter instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter<?, ?>) adapter).bindToRecyclerView(view);
        } else {
            view.setAdapter(adapter);
        }
    }
}
