/*
 * Static pass-throughs to kotlin.jvm.internal.Intrinsics: each method makes one call with its
 * arguments unchanged, so its behavior and any exception it throws come from Intrinsics.
 */
package F2;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's null and equality checks, under the short name that the compiled callers use. */
public final class h {
    private h() {
    }

    public static boolean a(Object first, Object second) {
        // Null-safe: two nulls are equal, and otherwise first.equals(second) decides.
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object object) {
        Intrinsics.checkNotNull(object);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void g(String propertyName) {
        // Always throws, so callers never continue past this call.
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
