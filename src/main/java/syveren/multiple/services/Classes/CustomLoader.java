/*
 * A dialog the user cannot cancel, whose only content is a ProgressBar, themed by the given
 * resource.
 */
package syveren.multiple.services.Classes;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class CustomLoader extends Dialog {

    public CustomLoader(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
