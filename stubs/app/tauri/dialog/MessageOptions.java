// Stand-in for Tauri's dialog plugin (not served): the arguments of a message dialog.
package app.tauri.dialog;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public class MessageOptions {
    public String title;
    public String message;
    public String okButtonLabel;
    public String noButtonLabel;
    public String cancelButtonLabel;

    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getOkButtonLabel() { return okButtonLabel; }
    public String getNoButtonLabel() { return noButtonLabel; }
    public String getCancelButtonLabel() { return cancelButtonLabel; }
}
