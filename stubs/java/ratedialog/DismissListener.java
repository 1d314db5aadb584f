// Stand-in for a rate-dialog library that no registry serves.
package ratedialog;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnDismissListener {
    /** The dialog is gone, so another may be shown. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        RateDialog.dialogRef = null;
    }
}
