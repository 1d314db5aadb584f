// Stand-in for a rate-dialog library that no registry serves, under the minified names its callers use.
package d.e.a;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

/** The rate dialog's state, persisted in SharedPreferences and loaded by d(Context) on every start. */
public final class g {
    /** First-launch date. */
    public static Date a_4;
    /** Launch count. */
    public static int b;
    /** Opted out: never ask again. */
    public static boolean c;
    /** Date of the last "later". */
    public static Date d_4;
    public static b_2 e;
    /** The dialog shown, if any. */
    public static WeakReference<AlertDialog> g;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    /** Stores the first-launch date on the first call, counts this launch and loads the state. */
    public static void d(Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        prefs.edit()
                .putLong("install_date", prefs.getLong("install_date", now))
                .putInt("launch_times", prefs.getInt("launch_times", 0) + 1)
                .apply();
        a_4 = new Date(prefs.getLong("install_date", now));
        b = prefs.getInt("launch_times", 0);
        c = prefs.getBoolean("opt_out", false);
        d_4 = new Date(prefs.getLong("ask_later_date", 0));
    }

    /** The config: c launches or b days before asking, a the store URL, d to h string ids (0: default). */
    public static class b_2 {
        public String a;
        public int b;
        public int c;
        public int d;
        public int e;
        public int f;
        public int g;
        public int h;
        public boolean i = true;

        public b_2(int launchTimes, int installDays) {
            c = launchTimes;
            b = installDays;
        }
    }
}
