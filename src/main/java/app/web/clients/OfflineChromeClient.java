package app.web.clients;

import com.alvalix.saveitwm.MainActivity;

/**
 * The chrome client set when a refresh finds no network: the offline notice keeps the same
 * permission, CSS and file chooser handling.
 */
public class OfflineChromeClient extends RefreshChromeClient {

    /**
     * Adds nothing, but its own type tells the offline state apart from an online refresh.
     */
    public OfflineChromeClient(MainActivity activity) {
        super(activity);
    }
}
