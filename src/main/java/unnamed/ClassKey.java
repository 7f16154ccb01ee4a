package unnamed;

/** A map key that stands for a class. */
public record ClassKey(Class<?> type) {
}
