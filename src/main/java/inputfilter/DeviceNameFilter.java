/*
 * Cuts each typed or pasted chunk down to letters, digits, space, '-' and '_'. isLetterOrDigit
 * accepts letters of any script, so "Küche 2" passes whole, while "cam#1" becomes "cam1".
 */
package inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the characters a device name may hold: letters, digits, spaces, '-' and '_'.
 */
public class DeviceNameFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_') {
                kept.append(c);
            }
        }
        // Returning null keeps the source unchanged, with its spans.
        return kept.length() == end - start ? null : kept;
    }
}
