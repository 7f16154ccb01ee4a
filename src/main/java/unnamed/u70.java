package unnamed;

/** The serializer provider handed to value nodes as they write themselves. */
public class u70 {
}
