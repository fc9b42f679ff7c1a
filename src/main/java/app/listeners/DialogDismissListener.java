/*
 * Clears MainActivity's sslErrorShown flag whenever the dialog it is attached to is dismissed,
 * covering every way the dialog closes, not only button clicks.
 */
package app.listeners;

import android.content.DialogInterface;

import com.garberix.app.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DialogDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.sslErrorShown = false;
    }
}
