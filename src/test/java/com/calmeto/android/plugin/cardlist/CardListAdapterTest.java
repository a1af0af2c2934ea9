/*
 * Checks under Robolectric that the card list adapter builds one group header and ten child rows
 * from plain maps keyed card_id and card_name. Each returned view is passed back as the convert
 * view of the next call. The test tells icons apart only by the width and height of their decoded
 * bitmaps.
 */
package com.calmeto.android.plugin.cardlist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardListAdapterTest {

    /**
     * Casts down to the bitmap behind an ImageView, so a drawable that is not a BitmapDrawable
     * throws ClassCastException and fails the test.
     */
    private static Bitmap image(View row, int id) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void rowsShowNamesBankIconsAndArrows() {
        Context context = RuntimeEnvironment.getApplication();
        // The blocks table gives the last two ids, CMCC and the empty string, the blank icon, so
        // unknown and empty ids are covered beside the bank ids; two ids share block 5.
        String[] ids = { "ICBCDEBIT", "BOCCREDIT", "CCBDEBIT", "ABCDEBIT", "CMBCREDIT", "BCMDEBIT", "EVERBRIGHTCREDIT",
                "EBANKDEBIT", "CMCC", "" };
        // data.bin block of each icon (bank icon i is a (32 + i) square); -1: the blank 24 square
        int[] blocks = { 6, 2, 3, 0, 4, 1, 5, 5, -1, -1 };
        List children = new ArrayList();
        for (int i = 0; i < ids.length; i++) {
            Map child = new HashMap();
            child.put("card_id", ids[i]);
            child.put("card_name", "卡" + i);
            children.add(child);
        }
        // The child list is wrapped in a singleton, so group 0 holds all ten maps under a single
        // title.
        CardListAdapter adapter = new CardListAdapter(context, new String[] { "借记卡" }, Collections.singletonList(children));
        FrameLayout parent = new FrameLayout(context);

        View group = adapter.getGroupView(0, false, null, parent);
        assertEquals("借记卡", ((TextView) group.findViewById(1011)).getText().toString());
        // The group indicator is 16 wide when collapsed and 24 when expanded; the second call
        // passes the first header back in, so a reused header must swap its image.
        assertEquals(16, image(group, 1012).getWidth());
        assertEquals(24, image(adapter.getGroupView(0, true, group, parent), 1012).getWidth());

        View row = null;
        for (int i = 0; i < ids.length; i++) {
            // The row from the previous pass comes back as convertView, so each check also proves
            // a recycled row is fully rewritten; isLastChild is true only for the final index.
            row = adapter.getChildView(0, i, i == ids.length - 1, row, parent);
            assertEquals("卡" + i, ((TextView) row.findViewById(1013)).getText().toString());
            // For example, ICBCDEBIT has block 6 and so a 38 square, while CMCC has -1 and so the
            // 24 square.
            int size = blocks[i] < 0 ? 24 : 32 + blocks[i];
            // ids[i] is the assertion message, naming the id whose icon was wrong.
            assertEquals(ids[i], size, image(row, 1014).getWidth());
            assertEquals(ids[i], size, image(row, 1014).getHeight());
        }
    }
}
