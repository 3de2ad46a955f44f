/*
 * A FrameLayout whose setImageScaleType and setMediaContent accept their arguments and ignore
 * them, so setting them changes nothing on screen.
 */
package nativead;

import media.MediaPayload;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class MediaFrame extends FrameLayout {

    public MediaFrame(final Context context) {
	super(context);
    }

    public void setImageScaleType(final ImageView.ScaleType scaleType) {
    }

    public void setMediaContent(final MediaPayload mediaContent) {
    }

}
