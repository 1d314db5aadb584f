// Stand-in for a rate-dialog library that no registry serves.
package ratedialog;

import android.content.Context;
import android.content.DialogInterface;

/** "Later": the launch count and the days start again from now. */
public class LaterListener implements DialogInterface.OnClickListener {
    private final Context context;

    public LaterListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateDialog.prefs(context).edit().putInt("launch_times", 0).putLong("ask_later_date", System.currentTimeMillis()).apply();
    }
}
