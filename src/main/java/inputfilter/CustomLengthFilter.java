package inputfilter;

import android.text.InputFilter;

/**
 * Limits the text to maxLen characters.
 */
public class CustomLengthFilter extends InputFilter.LengthFilter {

    public CustomLengthFilter(int maxLen) {
        super(maxLen);
    }
}
