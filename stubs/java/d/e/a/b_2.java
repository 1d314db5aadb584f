// Stand-in for a rate-dialog library that no registry serves, under the minified names its callers use.
package d.e.a;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** "Rate": opens the config's store URL and never asks again. */
public class b_2 extends d_2 {
    public b_2(Context context) {
        super(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(g.e.a)));
        super.onClick(dialog, which);
    }
}
