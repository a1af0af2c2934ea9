/*
 * Checks ResourceDrawables against the bundled image data: loadBitmap must give each listed block
 * at the expected size, and block 43 yields null from both loaders.
 */
package com.calmeto.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceDrawablesTest {

    /** data.bin (tools/make_images.py): bank icon i is a (32 + i) square, arrows 16x24 and 24x16, nine-patches 30, 31, 33. */
    @Test
    public void loadBitmapGivesTheIdthImage() {
        // Rows are {block id, width, height}; e.g. {3, 35, 35} is bank icon 3, a 32 + 3 square,
        // and {37, 16, 24} is the taller arrow.
        int[][] sizes = { { 0, 32, 32 }, { 3, 35, 35 }, { 6, 38, 38 }, { 36, 8, 8 }, { 37, 16, 24 }, { 38, 30, 30 },
                { 39, 31, 31 }, { 41, 33, 33 }, { 42, 24, 16 } };
        for (int[] size : sizes) {
            Bitmap bitmap = ResourceDrawables.getInstance().loadBitmap(size[0]);
            assertEquals("block " + size[0], size[1], bitmap.getWidth());
            assertEquals("block " + size[0], size[2], bitmap.getHeight());
        }
        assertNull(ResourceDrawables.getInstance().loadBitmap(43));
        assertNull(ResourceDrawables.getInstance().getNinePatchDrawable(43));
    }
}
