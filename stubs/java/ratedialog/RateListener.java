// Stand-in for a rate-dialog library that no registry serves.
package ratedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** "Rate": opens the config's store URL and never asks again. */
public class RateListener extends NoListener {
    public RateListener(Context context) {
        super(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RateDialog.config.url)));
        super.onClick(dialog, which);
    }
}
