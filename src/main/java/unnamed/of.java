package unnamed;

/** The context a call resumes in. */
public interface of {
}
