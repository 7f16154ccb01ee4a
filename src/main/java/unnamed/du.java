package unnamed;

/** The JSON tokens a value node reports. */
public enum du {
    VALUE_STRING,
    VALUE_TRUE,
    VALUE_FALSE
}
