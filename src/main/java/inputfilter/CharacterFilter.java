/*
 * Drops every character that is not in allowedChars from each typed or pasted chunk; the kept
 * characters then replace the chunk.
 */
package inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters listed in allowedChars.
 */
public class CharacterFilter implements InputFilter {

    private final String allowedChars;

    public CharacterFilter(String allowedChars) {
        this.allowedChars = allowedChars;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (allowedChars.indexOf(source.charAt(i)) >= 0) {
                kept.append(source.charAt(i));
            }
        }
        // Example: with allowedChars "0123456789", "12a3" becomes "123"; when nothing is dropped,
        // null keeps the source as typed, spans included.
        return kept.length() == end - start ? null : kept;
    }
}
