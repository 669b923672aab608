package devicelist;

import android.view.View;

import expandable.ListItem;

/** An ad row (type 20): the ad's own view and the list position it goes to. */
public class AdItem implements ListItem {
    private final View adView;
    private final int position;

    public AdItem(View adView, int position) {
        this.adView = adView;
        this.position = position;
    }

    @Override
    public int getItemType() {
        return 20;
    }

    public View getAdView() {
        return adView;
    }

    public int getPosition() {
        return position;
    }
}
