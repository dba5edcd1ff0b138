package unnamed;

import kotlin.text.StringsKt;

public final class StringComparisons {

    private StringComparisons() {
    }

    /** Null-safe equality, ignoring case when asked. */
    public static boolean areEqual(String a, String b, boolean ignoreCase) {
        return StringsKt.equals(a, b, ignoreCase);
    }
}
