package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources that the code uses by number keep their ids, kinds and sizes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void numericIdsNameTheResourcesTheCodeExpects() {
        Context context = RuntimeEnvironment.getApplication();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The aim cursor that GameActivity loads, at the size that BitmapUtils' table gives.
        BitmapFactory.decodeResource(context.getResources(), 2131099673, bounds);
        assertEquals(61, bounds.outWidth);
        assertEquals(38, bounds.outHeight);
        // The difficulty panel with its Easy button, and the Easy label.
        View panel = LayoutInflater.from(context).inflate(2131296262, null);
        assertTrue(panel.findViewById(2131165236) instanceof Button);
        assertEquals("Easy", context.getString(2131427363));
    }
}
