package t8;

import android.view.View;

/**
 * A click listener whose subclasses implement onClicked.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
