package unnamed;

import kotlin.text.Regex;

public final class RegexPattern {

    private final Regex regex;

    public RegexPattern(String pattern) {
        regex = new Regex(pattern);
    }

    /** True when the whole input matches the pattern. */
    public boolean matches(CharSequence input) {
        return regex.matches(input);
    }
}
