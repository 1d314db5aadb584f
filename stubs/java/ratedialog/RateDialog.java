// Stand-in for a rate-dialog library that no registry serves.
package ratedialog;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

/** The rate dialog's state, persisted in SharedPreferences and loaded by countLaunch(Context) on every start. */
public final class RateDialog {
    /** First-launch date. */
    public static Date installDate;
    /** Launch count. */
    public static int launchTimes;
    /** Opted out: never ask again. */
    public static boolean optOut;
    /** Date of the last "later". */
    public static Date askLaterDate;
    public static Config config;
    /** The dialog shown, if any. */
    public static WeakReference<AlertDialog> dialogRef;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    /** Stores the first-launch date on the first call, counts this launch and loads the state. */
    public static void countLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        prefs.edit()
                .putLong("install_date", prefs.getLong("install_date", now))
                .putInt("launch_times", prefs.getInt("launch_times", 0) + 1)
                .apply();
        installDate = new Date(prefs.getLong("install_date", now));
        launchTimes = prefs.getInt("launch_times", 0);
        optOut = prefs.getBoolean("opt_out", false);
        askLaterDate = new Date(prefs.getLong("ask_later_date", 0));
    }

    /** The config: launches or days before asking, the store URL and the dialog's string ids (0: default). */
    public static class Config {
        public String url;
        public int installDays;
        public int launchTimes;
        public int titleId;
        public int messageId;
        public int okId;
        public int noId;
        public int cancelId;
        public boolean cancelable = true;

        public Config(int launchTimes, int installDays) {
            this.launchTimes = launchTimes;
            this.installDays = installDays;
        }
    }
}
