/*
 * Tests the property gallery: after signing in, it starts PropertyGalleryActivity for P100 through
 * Host, checks the grid's images, then taps the third cell and follows it into the full-image
 * pager.
 */
package com.torbezo.agentplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {

    @Test
    public void gridShowsTheImagesAndATapPagesFullImagesFromIt() {
        signIn();
        Activity gallery = host.start(new Intent(RuntimeEnvironment.getApplication(), PropertyGalleryActivity.class)
                .putExtra(PropertyGalleryActivity.PROPERTY_ID_INTENTEXTRA, "P100"));
        GridView grid = (GridView) gallery.findViewById(R.id.gridViewGallery);
        assertEquals(3, grid.getAdapter().getCount());
        ImageView cell = (ImageView) grid.getChildAt(0);
        Bitmap image = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        // The bitmap's width must equal the cell's layout width, so the image was loaded at the
        // cell's size.
        assertEquals(cell.getLayoutParams().width, image.getWidth());

        shadowOf(grid).performItemClick(2);
        host.settle();
        // The tap starts another activity, which Host then starts from the recorded intent.
        Activity pages = host.startNext();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.viewPagerGalleryImage);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping position 2 opens the pager on page 2, over the same three images.
        assertEquals(2, pager.getCurrentItem());
    }
}
