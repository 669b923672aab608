package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Native ads in a list slot. No ad network is part of the build: nothing loads and the container stays hidden. */
public class NativeAdLoader {
    private final int slot;
    private ViewGroup parent;

    public NativeAdLoader(int slot) {
        this.slot = slot;
    }

    public void load(Activity activity, ViewGroup parent, FrameLayout container, int userId) {
        this.parent = parent;
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
    }

    public void resume() {
    }

    public void destroy() {
        release();
    }

    public void release() {
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
        parent = null;
    }
}
