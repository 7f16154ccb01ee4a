/*
 * build only returns create(), so the dialog reflects whatever params were set beforehand.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogBuilder extends AlertDialogBuilder {

    public DialogBuilder(Context context) {
        super(context);
    }

    public AlertDialog build() {
        return create();
    }
}
