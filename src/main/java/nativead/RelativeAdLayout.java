/*
 * A plain RelativeLayout subclass whose only addition is a context constructor.
 */
package nativead;

import android.content.Context;
import android.widget.RelativeLayout;

public final class RelativeAdLayout extends RelativeLayout {

    public RelativeAdLayout(final Context context) {
	super(context);
    }

}
