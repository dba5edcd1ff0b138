package unnamed;

import kotlin.ResultKt;

/** Makes the failure value that {@link Outcome#isFailure(Object)} recognises. */
public final class FailureFactory {

    private FailureFactory() {
    }

    public static Object create(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
