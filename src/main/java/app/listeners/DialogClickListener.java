/*
 * Dialog button handler that clears MainActivity's sslErrorShown flag whenever any button is
 * pressed, whatever index is passed; DialogDismissListener clears the same flag on dismissal.
 */
package app.listeners;

import android.content.DialogInterface;

import com.garberix.app.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.sslErrorShown = false;
    }
}
