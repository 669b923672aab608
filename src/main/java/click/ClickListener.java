package click;

import android.view.View;

import clicks.SafeClickListener;

/** A click listener whose clicks arrive in onSingleClick, a second one within half a second dropped. */
public abstract class ClickListener implements View.OnClickListener {
    private final SafeClickListener safe = new SafeClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSingleClick(v);
        }
    });

    @Override
    public final void onClick(View v) {
        safe.onClick(v);
    }

    public abstract void onSingleClick(View v);
}
