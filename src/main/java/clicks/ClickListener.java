package clicks;

import android.view.View;

/** A click listener whose clicks arrive in onViewClick, a second one within half a second dropped. */
public abstract class ClickListener implements View.OnClickListener {
    private final SafeClickListener safe = new SafeClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    });

    @Override
    public final void onClick(View v) {
        safe.onClick(v);
    }

    public abstract void onViewClick(View v);
}
