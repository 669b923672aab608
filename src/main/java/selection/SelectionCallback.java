package selection;

import android.view.ViewGroup;

/**
 * Told which rows a SelectionController took out.
 */
public interface SelectionCallback {
    void onSelectionChanged(ViewGroup viewGroup, SelectionController.SelectionItem[] selectionItems);
}
