// Stand-in for a rate-dialog library that no registry serves, under the minified names its callers use.
package d.e.a;

import android.content.Context;
import android.content.DialogInterface;

/** "No": never ask again. */
public class d_2 implements DialogInterface.OnClickListener {
    protected final Context context;

    public d_2(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        g.prefs(context).edit().putBoolean("opt_out", true).apply();
    }
}
