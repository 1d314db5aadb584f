// Stand-in for a rate-dialog library that no registry serves, under the minified names its callers use.
package d.e.a;

import android.content.Context;
import android.content.DialogInterface;

/** "Later": the launch count and the days start again from now. */
public class c_2 implements DialogInterface.OnClickListener {
    private final Context context;

    public c_2(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        g.prefs(context).edit().putInt("launch_times", 0).putLong("ask_later_date", System.currentTimeMillis()).apply();
    }
}
