package unnamed;

import kotlin.Result;

/**
 * A result held as a plain Object: either the value itself, or the failure made by
 * {@link FailureFactory#create(Throwable)} (the unboxed form of kotlin.Result).
 */
public final class Outcome {

    private Outcome() {
    }

    public static Object of(Object value) {
        return value;
    }

    public static boolean isFailure(Object outcome) {
        return outcome instanceof Result.Failure;
    }
}
