package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * The OK button of a message dialog: answers with the button's label. The dialog's dismiss
 * listener is dropped first, so the dismissal that follows the click does not answer again.
 */
public final class OkClickListener implements DialogInterface.OnClickListener {
    public final ResultCallback callback;
    public final String label;
    public final int kind;

    public OkClickListener(ResultCallback callback, String label, int kind) {
        this.callback = callback;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Dialog) dialog).setOnDismissListener(null);
        callback.onResult(label);
    }
}
