package room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.DragActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import posbackend.BackendStandIn;
import room.components.FormView;

/** The table plan: a room with a table is made, a note opened on the table keeps it and the plan shows it taken; a table moved with the finger keeps its new place. */
@RunWith(RobolectricTestRunner.class)
public class RoomPlanDragTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void pick(String text) throws InterruptedException {
        TillSeed.row((RecyclerView) ((MyDialog) ShadowDialog.getLatestDialog()).getView(), text).performClick();
    }

    private static void prompt(String value) {
        PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
        prompt.getEditText().setText(value);
        prompt.findViewById(R.id.positive).performClick();
    }

    private static ActivityController<DragActivity> plan(int editMode) {
        return Robolectric.buildActivity(DragActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DragActivity.class).putExtra("EDIT_MODE", editMode)).setup();
    }

    @Test
    public void aNoteOpenedOnATableShowsTheTableTaken() throws Exception {
        BackendStandIn backend = TillSeed.login();
        try {
            TillSeed.catalogue();
            TillSeed.pointOfSale();
            _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
            db.infoNoteHelper.insert(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8")).getJSONArray("attributes"));
            TillSeed.openTill();

            DragActivity edit = plan(1).get(); // no room yet: it asks for the first one's name
            prompt("Salle 1");
            TillSeed.await(() -> edit.<TabLayout>findViewById(R.id.tabs).getTabCount() == 1);
            edit.findViewById(R.id.fab_new_menu).performClick();
            pick(edit.getString(R.string.new_placment));
            pick("TABLE / Carrée 2 personnes");
            prompt("5");
            DragLayer layer = edit.findViewById(R.id.drag_layer);
            TillSeed.await(() -> layer.getChildCount() == 1);
            tap(layer.getChildAt(0)); // the table's menu: the sale method its tables open
            pick(edit.getString(R.string.sale_method));
            pick("En salle");

            ActivityController<DragActivity> room = plan(0);
            FormView table = (FormView) room.get().<DragLayer>findViewById(R.id.drag_layer).getChildAt(0);
            tap(table);
            TakeNoteActivity order = Robolectric.buildActivity(TakeNoteActivity.class, shadowOf(room.get()).getNextStartedActivity()).setup().get();
            TillSeed.await(() -> ((TextView) order.findViewById(R.id.headerDetail)).getText().length() > 0);
            assertEquals("TABLE 5", ((TextView) order.findViewById(R.id.headerDetail)).getText().toString());
            room.pause().resume();
            TillSeed.await(() -> !FormView.PLACMENT_FREE.equals(table.color));
            assertEquals(FormView.PLACMENT_OCCUPY, table.color);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aRoomLeftInTheEditorIsSentWithItsScale() throws Exception {
        BackendStandIn backend = TillSeed.login();
        try {
            TillSeed.catalogue();
            TillSeed.pointOfSale();
            TillSeed.openTill();
            DragActivity edit = plan(1).get();
            prompt("Salle 1");
            TillSeed.await(() -> edit.<TabLayout>findViewById(R.id.tabs).getTabCount() == 1);
            edit.onBackPressed(); // leaving the editor sends every room
            TillSeed.await(edit::isFinishing);
            assertEquals(1, backend.get("rooms").get(0).getAsJsonObject().get("scale").getAsDouble(), 0);
        } finally {
            backend.stop();
        }
    }

    @Test
    @Config(application = Application.class)
    public void aDraggedTableIsDroppedWhereTheFingerLeavesIt() throws Exception {
        DragView.MATRIX_ZOOM = 1; // the plan's zoom, which a plan shown before may have changed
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
