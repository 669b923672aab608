package textcodec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of a user name in the agreement page's URL: Base64 of its UTF-8 bytes, without line breaks.
 */
public class TextCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
