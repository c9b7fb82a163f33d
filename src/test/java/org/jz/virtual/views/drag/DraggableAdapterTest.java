/*
 * Builds a three-column RecyclerView with a MainAppAdapter over two items and no header. A long
 * click must select the touched item. A following move on the other child must shift the selection
 * to it and hand that child's holder to the drag callback. Layout and the adapter's posted work
 * run only when the main looper is idled, which is why it is idled after setup and again after the
 * long click.
 */
package org.jz.virtual.views.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.adapter.MainAppAdapter;
import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.utils.BitmapUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraggableAdapterTest {

    /** With no header set, adapter positions are item indices. */
    @Test
    public void withoutHeaderLongClickAndDragTakeTheTouchedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        List<RecyclerView.ViewHolder> dragged = new ArrayList<>();
        // The third argument receives each holder that starts dragging, and the list records them.
        MainAppAdapter adapter = new MainAppAdapter(grid, activity, dragged::add);
        ArrayList<AppInfo> items = new ArrayList<>();
        for (String name : new String[]{"a", "b"}) {
            AppInfo info = new AppInfo();
            info.name = name;
            // Icons are held as bytes in AppBitmap, so each item gets a small bitmap converted
            // with BitmapUtils.toByteArray.
            info.icon = new AppBitmap(BitmapUtils.toByteArray(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            items.add(info);
        }
        adapter.setItems(items);
        // The listener does nothing; the asserts read the adapter's selection and the drag
        // callback instead.
        adapter.setOnItemClickListener(new DraggableAdapter.OnItemClickListener<AppInfo>() {
            @Override
            public void onItemClick(int position, AppInfo object) {
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();

        grid.getChildAt(0).performLongClick();
        assertSame(items.get(0), adapter.getSelectedItem());
        shadowOf(Looper.getMainLooper()).idle();
        // A move at 0,0 in the second child's own coordinates; the adapter must take the item
        // under the child that receives it.
        grid.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertSame(items.get(1), adapter.getSelectedItem());
        // Layout position 1 equals the item index only because no header shifts the positions.
        assertEquals(1, dragged.get(0).getLayoutPosition());
    }
}
