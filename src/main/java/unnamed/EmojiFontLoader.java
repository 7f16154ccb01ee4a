package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class EmojiFontLoader {
    private EmojiFontLoader() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Throws the error of a property read before it was set. */
    public static void throwUninitializedProperty(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void throwUninitialized(String propertyName) {
        throwUninitializedProperty(propertyName);
    }
}
