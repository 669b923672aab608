package bundle;

import android.os.Bundle;

/**
 * A request or argument object that can be written into a Bundle for an Intent or a fragment.
 */
public interface BundleConvertible {
    Bundle toBundle();
}
