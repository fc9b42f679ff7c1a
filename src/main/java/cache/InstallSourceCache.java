package cache;

/** The install source ("playstore" or "apk"), looked up once per process. */
public final class InstallSourceCache {
    public static String source;

    private InstallSourceCache() {
    }
}
