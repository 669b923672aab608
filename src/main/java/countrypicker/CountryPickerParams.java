package countrypicker;

import android.os.Bundle;

/** How the country picker opens: whether it is the first choice (no way back) or a change. */
public class CountryPickerParams {
    public final boolean firstChoice;

    public CountryPickerParams(boolean firstChoice) {
        this.firstChoice = firstChoice;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putBoolean("firstChoice", firstChoice);
        return b;
    }
}
