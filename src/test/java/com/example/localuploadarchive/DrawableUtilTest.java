/*
 * Checks DrawableUtil's shape builders, state-list button, tint and image loading from a zip,
 * under Robolectric. The corner tests pass radii 1 to 4 in each method's own argument order and
 * compare them with the array Android stores, two floats per corner. The zip test writes one 4x4
 * PNG, then checks that an absent entry gives null and that the zip file isn't left open.
 */
package com.example.localuploadarchive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DrawableUtilTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void putsEachRadiusOnItsCorner() {
        // Android's radii run top-left, top-right, bottom-right, bottom-left.
        float[] expected = {1, 1, 2, 2, 4, 4, 3, 3};
        // The radii 1, 2, 3, 4 go to top-left, top-right, bottom-left and bottom-right, which is
        // why 4 and 3 trade places in the expected array.
        assertArrayEquals(expected, DrawableUtil.getHorizontalGradientDrawable(0, 0, 1, 2, 3, 4).getCornerRadii(), 0);
        assertArrayEquals(expected, DrawableUtil.getVerticalGradientDrawable(0, 0, 1, 2, 3, 4).getCornerRadii(), 0);
        // The border builder takes its radii in the same order, second to fifth.
        assertArrayEquals(expected, ((GradientDrawable) DrawableUtil.getRoundRectBorderDrawable(0, 1, 2, 3, 4, 1, 0)).getCornerRadii(), 0);
        // This one takes left-top, left-bottom, right-top, right-bottom.
        ShapeDrawable shape = (ShapeDrawable) DrawableUtil.getRoundRectDrawable(0, 1, 3, 2, 4);
        // RoundRectShape offers no getter for its radii, so the field is read by reflection.
        assertArrayEquals(expected, ReflectionHelpers.getField(shape.getShape(), "mOuterRadii"), 0);
    }

    @Test
    public void buttonAndTintFollowState() {
        // Normal colour first and pressed colour second, as the two state checks below show.
        Drawable button = DrawableUtil.getButtonDrawable(0xff00ff00, 0xffff0000);
        button.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(0xffff0000, ((GradientDrawable) button.getCurrent()).getColor().getDefaultColor());
        button.setState(new int[]{});
        assertEquals(0xff00ff00, ((GradientDrawable) button.getCurrent()).getColor().getDefaultColor());

        DrawableUtil.setTint(button, 0xff0000ff);
        // The current drawable is filtered with SRC_ATOP in the tint colour; the comparison relies
        // on PorterDuffColorFilter equality of colour and mode.
        assertEquals(new PorterDuffColorFilter(0xff0000ff, PorterDuff.Mode.SRC_ATOP), button.getCurrent().getColorFilter());
        // A null drawable is accepted without throwing.
        DrawableUtil.setTint(null, 0xff0000ff);
    }

    @Test
    public void loadsImagesFromZipOrNull() throws Exception {
        File zip = new File(temp.getRoot(), "images.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("icon.png"));
            // compress writes straight into the open entry, which is closed together with the
            // stream.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zos);
        }
        assertNotNull(DrawableUtil.createDrawableFromZip(zip, "icon.png"));
        assertEquals(4, DrawableUtil.getImageFromAssetsFile(zip.getPath(), "icon.png").getWidth());
        assertNull(DrawableUtil.createDrawableFromZip(zip, "none.png"));
        assertNull(DrawableUtil.getImageFromAssetsFile(zip.getPath(), "none.png"));
        // No loader call left the zip file open, whether it found the entry or not.
        assertFalse(TestFiles.isOpen(zip));
        LocalArchiveRun.prepareHost(temp.getRoot());
        // With the request folder set to temp, a name with no image behind it gives null.
        assertNull(DrawableUtil.loadImageFromAsserts(RuntimeEnvironment.getApplication(), "none.png"));
    }
}
