package unnamed;

/**
 * A Back handler that the dispatcher calls while it is enabled.
 */
public abstract class BackPressedCallback {
    private boolean enabled;

    public BackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleBackPressed();
}
