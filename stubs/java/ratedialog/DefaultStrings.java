// Stand-in for a rate-dialog library that no registry serves.
package ratedialog;

import com.alvalix.saveitwm.R;

/** The library's default strings, shipped in stubs/res. */
public final class DefaultStrings {
    public static final int rta_dialog_title = R.string.rta_dialog_title;
    public static final int rta_dialog_message = R.string.rta_dialog_message;
    public static final int rta_dialog_ok = R.string.rta_dialog_ok;
    public static final int rta_dialog_cancel = R.string.rta_dialog_cancel;
    public static final int rta_dialog_no = R.string.rta_dialog_no;
}
