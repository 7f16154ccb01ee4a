package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds an alert dialog from its params: OK or positive as the positive button, No or negative
 * as the negative one, Cancel as the neutral one.
 */
public class AlertDialogBuilder {
    public final Context context;
    public final DialogParams params = new DialogParams();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog create() {
        DialogParams p = params;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setCancelable(p.cancelable)
                .setOnDismissListener(p.dismissListener);
        if (p.positiveText != null) builder.setPositiveButton(p.positiveText, p.positiveListener);
        if (p.negativeText != null) builder.setNegativeButton(p.negativeText, p.negativeListener);
        if (p.okText != null) builder.setPositiveButton(p.okText, p.okListener);
        if (p.noText != null) builder.setNegativeButton(p.noText, p.noListener);
        if (p.cancelText != null) builder.setNeutralButton(p.cancelText, p.cancelListener);
        return builder.create();
    }
}
