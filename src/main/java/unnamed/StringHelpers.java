package unnamed;

import kotlin.text.StringsKt;

public final class StringHelpers {

    private StringHelpers() {
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(String s) {
        return StringsKt.trim((CharSequence) s);
    }

    /** True when the text is empty or only whitespace. */
    public static boolean isBlank(String s) {
        return StringsKt.isBlank(s);
    }
}
