package app.url

import android.content.Context
import android.net.Uri
import android.os.Build
import android.webkit.WebSettings
import cache.InstallSourceCache
import java.util.Locale

/**
 * Application URLs and the host allowlist derived from [BASE_URL].
 */
internal object AppUrls {

    /** The base URL without trailing slashes. */
    // The system property app.base.url points the app at another site, such as a local server.
    @JvmField
    val BASE_URL: String = (System.getProperty("app.base.url") ?: "https://www.webcasino.example").trimEnd('/')

    /** The set of hosts the WebView is allowed to navigate to. */
    val ALLOWED_HOSTS: Set<String> = run {
        // Throws during object initialisation if BASE_URL has no host, so a malformed base URL
        // fails at first access instead of yielding an empty allowlist.
        val host = Uri.parse(BASE_URL).host
            ?: throw IllegalStateException("BASE_URL without host")
        buildSet {
            add(host)
            // Always also match the bare domain so both www and non-www work.
            if (host.startsWith("www.")) add(host.removePrefix("www."))
        }
    }

    /** All full URLs rendered from [ALLOWED_HOSTS] with the https scheme. */
    @JvmField
    val ALLOWED_URLS: Set<String> = ALLOWED_HOSTS.map { "https://$it" }.toSet()

    /** Returns true if the given (lowercased) host is in [ALLOWED_HOSTS]. */
    @JvmStatic
    fun isAllowedHost(host: String?): Boolean =
        host?.lowercase(Locale.ROOT) in ALLOWED_HOSTS

    /** Returns true if the given [url] uses https and targets an allowed host. */
    @JvmStatic
    fun isAllowedUrl(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        // The scheme must equal "https" exactly; the host is lowercased before the set lookup.
        return uri.scheme == "https" && isAllowedHost(uri.host)
    }

    // --- App identity strings; the install source is looked up once and cached. ---

    @JvmStatic
    fun getAppSourceTag(context: Context): String {
        // The installer lookup runs only while the shared cache is empty; later calls reuse the
        // stored value.
        if (InstallSourceCache.source == null) {
            val installerPackage = try {
                val pm = context.packageManager
                val packageName = context.packageName
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    pm.getInstallSourceInfo(packageName).installingPackageName
                else
                    @Suppress("DEPRECATION") pm.getInstallerPackageName(packageName)
            } catch (e: Exception) {
                // Any lookup failure is treated as an unknown installer.
                null
            }
            // Only the Play Store installer package yields "playstore"; null or any other
            // installer yields "apk".
            InstallSourceCache.source = if (installerPackage == "com.android.vending") "playstore" else "apk"
        }
        // Example: "android_app_playstore".
        return "android_app_${InstallSourceCache.source}"
    }

    @JvmStatic
    fun getUserAgent(context: Context): String {
        val defaultUserAgent = WebSettings.getDefaultUserAgent(context)
        if (InstallSourceCache.source == null) {
            val installerPackage = try {
                val pm = context.packageManager
                val packageName = context.packageName
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    pm.getInstallSourceInfo(packageName).installingPackageName
                else
                    @Suppress("DEPRECATION") pm.getInstallerPackageName(packageName)
            } catch (e: Exception) {
                null
            }
            InstallSourceCache.source = if (installerPackage == "com.android.vending") "playstore" else "apk"
        }
        val cached = InstallSourceCache.source!!
        // Appends the app token to the WebView default, e.g. "<default> CasinoApp/1.0.0 (Android;
        // webcasino; prod; apk)".
        return "$defaultUserAgent CasinoApp/1.0.0 (Android; webcasino; prod; $cached)"
    }
}
