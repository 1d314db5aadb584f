// Stand-in for a rate-dialog library that no registry serves, under the minified names its callers use.
package d.e.a;

import android.content.Context;
import android.content.DialogInterface;

/** The dialog cancelled: taken as "later". */
public class e_2 extends c_2 implements DialogInterface.OnCancelListener {
    public e_2(Context context) {
        super(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
