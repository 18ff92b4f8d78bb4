package room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import room.components.FormView;

/** A table of the room plan is moved with the finger and keeps its new place, in plan units. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomPlanDragTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aDraggedTableIsDroppedWhereTheFingerLeavesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragLayer layer = new DragLayer(activity);
        DragController controller = new DragController(activity);
        layer.setDragController(controller);
        controller.addDropTarget(layer);
        FormView[] ended = new FormView[1];
        controller.setDragListener(new DragController.DragListener() {
            @Override
            public void onDragStart(DragSource source, FormView info, int dragAction) {
            }

            @Override
            public void onDragEnd(FormView info, int x, int y) {
                ended[0] = info;
            }
        });
        FormView table = new FormView(0, activity, "drawable/table_2", 4, FormView.TYPE_TABLE, 150, 150, 10, 10, 0);
        layer.addView(table);
        layer.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 1000, 1000);

        touch(layer, MotionEvent.ACTION_DOWN, 20, 20);
        controller.startDrag(table, layer, table, DragController.DRAG_ACTION_MOVE);
        touch(layer, MotionEvent.ACTION_MOVE, 70, 40);
        touch(layer, MotionEvent.ACTION_UP, 120, 70);

        assertSame(table, ended[0]);
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals(1, layer.getChildCount());
        JSONObject json = table.getJSON();
        // moved 100 x 50 pixels at a scale of 0.5: 200 x 100 plan units
        assertEquals(210, json.getInt("left"));
        assertEquals(110, json.getInt("top"));
        MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) table.getLayoutParams();
        assertEquals(105, lp.x);
        assertEquals(55, lp.y);
    }
}
