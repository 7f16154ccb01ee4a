package unnamed;

/**
 * Receives the text result of a page script or a dialog.
 */
public interface ResultCallback {
    void onResult(String result);
}
