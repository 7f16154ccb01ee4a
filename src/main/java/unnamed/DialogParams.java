package unnamed;

import android.content.DialogInterface;

/**
 * What a message dialog shows: title, message, its buttons with their listeners, and whether it
 * can be cancelled.
 */
public final class DialogParams {
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence okText;
    public DialogInterface.OnClickListener okListener;
    public CharSequence noText;
    public DialogInterface.OnClickListener noListener;
    public CharSequence cancelText;
    public DialogInterface.OnClickListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public boolean cancelable = true;
}
