// Stand-in for a rate-dialog library that no registry serves.
package ratedialog;

import android.content.Context;
import android.content.DialogInterface;

/** "No": never ask again. */
public class NoListener implements DialogInterface.OnClickListener {
    protected final Context context;

    public NoListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateDialog.prefs(context).edit().putBoolean("opt_out", true).apply();
    }
}
