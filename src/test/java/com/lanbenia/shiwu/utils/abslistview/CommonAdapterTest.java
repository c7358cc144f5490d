/*
 * Tests the list adapter base class through a subclass that writes each string into the text1 view
 * of its row. One case passes a support object with two view types, where an item equal to its
 * upper-case form gets the two-line layout. It checks that a recycled view is rebound for a
 * position of the same type and replaced for the other type. The second case uses one layout and
 * starts from a null list, checking counts, out-of-range lookups and which data calls notify
 * observers.
 */
package com.lanbenia.shiwu.utils.abslistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ListView parent = new ListView(ctx);

    private static String text(View view) {
        // Both simple_list_item_1 and simple_list_item_2 contain text1, so this reads the item
        // text from either kind of row.
        return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }

    private static class TextAdapter extends CommonAdapter<String> {
        TextAdapter(Context context, List<String> data, int layout) {
            super(context, data, layout);
        }

        TextAdapter(Context context, List<String> data, CommonSupport<String> support) {
            super(context, data, support);
        }

        @Override
        public void convert(ViewHolder helper, String item) {
            helper.<TextView>getView(android.R.id.text1).setText(item);
        }
    }

    @Test
    public void viewsAreReusedPerViewType() {
        // Upper-case items are type 1 with a two-line layout.
        TextAdapter adapter = new TextAdapter(ctx, new ArrayList<>(Arrays.asList("a", "B", "c")),
                new CommonAdapter.CommonSupport<String>() {
                    public int getViewTypeCount() {
                        return 2;
                    }

                    public int getItemViewType(int position, String item) {
                        // Example: "B" equals "B".toUpperCase(), so it gets type 1, while "a"
                        // becomes "A" and gets type 0; a caseless string such as "1" would also
                        // count as type 1.
                        return item.equals(item.toUpperCase()) ? 1 : 0;
                    }

                    public int getLayoutId(int position, String item) {
                        return getItemViewType(position, item) == 1
                                ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1;
                    }
                });
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals(1, adapter.getItemViewType(1));
        View first = adapter.getView(0, null, parent);
        assertEquals("a", text(first));
        // Position 2 ("c") has type 0 like position 0, so the same view is expected to be rebound
        // instead of a new one being inflated.
        assertSame(first, adapter.getView(2, first, parent));
        assertEquals("c", text(first));
        // Offering a type 0 view for the type 1 position must yield a fresh two-line row, which
        // the text2 lookup confirms.
        View upper = adapter.getView(1, first, parent);
        assertNotSame(first, upper);
        assertNotNull(upper.findViewById(android.R.id.text2));
        assertEquals("B", text(upper));
    }

    @Test
    public void singleLayoutDataChanges() {
        TextAdapter adapter = new TextAdapter(ctx, null, android.R.layout.simple_list_item_1);
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        assertEquals(0, adapter.getCount());
        // With a null list, count is 0 and index 0 gives null rather than throwing, so null data
        // acts as empty.
        assertNull(adapter.getItem(0));
        adapter.setNewData(null);
        adapter.setNewData(Arrays.asList("x", "y"));
        adapter.addData(Arrays.asList("z"));
        assertEquals(3, adapter.getCount());
        // Three data calls give only two notifications, so one of them is expected to leave
        // observers untold.
        assertEquals(2, changes[0]);
        View view = adapter.getView(2, null, parent);
        assertEquals("z", text(view));
        assertSame(view, adapter.getView(0, view, parent));
        assertEquals("x", text(view));
        adapter.clearData();
        assertEquals(0, adapter.getCount());
        // clearData emptied the items without notifying observers, so the count is still 2.
        assertEquals(2, changes[0]);
    }
}
