// Stand-in for a rate-dialog library that no registry serves, under the minified names its callers use.
package d.e.a;

import android.content.DialogInterface;
import android.os.Process;

public class f implements DialogInterface.OnDismissListener {
    /** Ends the app by killing its own process. */
    public static void a() {
        Process.killProcess(Process.myPid());
    }

    /** The dialog is gone, so another may be shown. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        g.g = null;
    }
}
