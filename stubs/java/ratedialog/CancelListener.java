// Stand-in for a rate-dialog library that no registry serves.
package ratedialog;

import android.content.Context;
import android.content.DialogInterface;

/** The dialog cancelled: taken as "later". */
public class CancelListener extends LaterListener implements DialogInterface.OnCancelListener {
    public CancelListener(Context context) {
        super(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
