package stateprovider;

import android.os.Bundle;

/** A component that contributes a bundle when the registry saves. */
public interface StateProvider {
    Bundle saveState();
}
