/*
 * HOLDS A FIXED TABLE OF FIVE DRAWABLE RESOURCE IDS FOR ICONS.
 */
package R;

import com.soltenix.android.poolbilliard.R;

public abstract class Icons {

   public static final int ICON_IDS[] = { R.drawable.icon_0, R.drawable.icon_1,
         R.drawable.icon_2, R.drawable.icon_11, R.drawable.icon_13 };
}
