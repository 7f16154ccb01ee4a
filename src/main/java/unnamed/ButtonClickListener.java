package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import app.tauri.dialog.MessageOptions;

/**
 * The No (kind 0) or Cancel (kind 1) button of a message dialog: answers with that button's label,
 * after dropping the dismiss listener so the dialog answers once.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final ResultCallback callback;
    public final MessageOptions options;
    public final int kind;

    public ButtonClickListener(ResultCallback callback, MessageOptions options, int kind) {
        this.callback = callback;
        this.options = options;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Dialog) dialog).setOnDismissListener(null);
        callback.onResult(kind == 0 ? options.getNoButtonLabel() : options.getCancelButtonLabel());
    }
}
