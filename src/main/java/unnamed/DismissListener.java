package unnamed;

import android.content.DialogInterface;

import app.tauri.dialog.MessageOptions;

/**
 * A message dialog dismissed without a button (Back, touch outside) answers as cancelled: with the
 * Cancel label, or "Cancel" when none is given.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final ResultCallback callback;
    public final MessageOptions options;

    public DismissListener(ResultCallback callback, MessageOptions options) {
        this.callback = callback;
        this.options = options;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        String label = options.getCancelButtonLabel();
        callback.onResult(label != null ? label : "Cancel");
    }
}
