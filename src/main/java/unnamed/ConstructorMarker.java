package unnamed;

/**
 * Marker type that tells the synthetic constructor apart from the plain one (callers pass null).
 * It is never instantiated.
 */
public final class ConstructorMarker {

    private ConstructorMarker() {
    }
}
