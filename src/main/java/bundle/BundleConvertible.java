package bundle;

import android.os.Bundle;

/** An object that travels as a Bundle. */
public interface BundleConvertible {
    Bundle toBundle();
}
