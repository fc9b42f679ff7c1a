package bundles

import android.os.Bundle

object BundleUtils {
    /** The bundle stored under [key]; throws when there is none. */
    @JvmStatic
    fun requireBundle(bundle: Bundle, key: String): Bundle =
        checkNotNull(bundle.getBundle(key)) { "No bundle stored under $key" }

    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)
}
