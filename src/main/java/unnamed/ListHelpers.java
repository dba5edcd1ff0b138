package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListHelpers {

    private ListHelpers() {
    }

    /** Returns the element at index, or null when the index is out of range. */
    public static <T> T getOrNull(List<? extends T> list, int index) {
        return CollectionsKt.getOrNull(list, index);
    }
}
