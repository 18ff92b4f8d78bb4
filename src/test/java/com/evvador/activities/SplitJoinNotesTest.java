package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Service;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.JoinNoteManager;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** A waiting note split on the payment screen, and two waiting notes joined from the home's list. */
@RunWith(RobolectricTestRunner.class)
public class SplitJoinNotesTest {

    private BackendStandIn backend;
    private _MainDatabaseHelper db;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        BoundPrintService.handOver();
        Application app = RuntimeEnvironment.getApplication();
        db = MyApplication.getInstance().getDatabase();
        db.serviceHelper.insert(new Service(-99L, Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), 1, Tools.now(), null, true, 0F, -99F, false, 0));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A payable note of the seed's first product, stored as the order screen stores it. */
    private long waitingNote(int quantity) {
        NoteTicket note = NoteTicket.newInstance(home, ServiceManager.getInstance().getCurrent(), db.saleMethodHelper.get(1), false);
        note.addDetail(new OrderDetail(db.productHelper.getOrderable(1, 1), quantity));
        note.setLevel(NoteTicket.PAYABLE);
        return db.sharedNoteHelper.insert(home, note);
    }

    /** Opens the note's payment screen and its split menu, and picks splitting the note's items. */
    private MovementActivity splitItems(long id) throws InterruptedException {
        MovementActivity pay = Robolectric.buildActivity(MovementActivity.class,
                new Intent(home, MovementActivity.class).putExtra("NOTE", id).putExtra("EDIT_MODE", 1)).setup().get();
        TillSeed.await(() -> pay.getTicket() != null);
        shadowOf(pay).clickMenuItem(R.id.menu_split);
        clickRow((RecyclerView) ((MyDialog) ShadowDialog.getLatestDialog()).getView(), 0); // split the note's items
        return pay;
    }

    private static void clickRow(RecyclerView list, int position) throws InterruptedException {
        TillSeed.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > position;
        });
        list.getChildAt(position).performClick();
    }

    @Test
    public void splitMovesTheCheckedUnitToANewNote() throws Exception {
        long id = waitingNote(2);
        MovementActivity pay = splitItems(id);
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.detailListView), 0); // one of the two units
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TillSeed.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        long split = shadowOf(pay).getNextStartedActivity().getLongExtra("NOTE", 0);
        assertEquals(1, db.sharedNoteHelper.get(id).getDetails().get(0).getQuantity());
        assertEquals(1, db.sharedNoteHelper.get(split).getDetails().get(0).getQuantity());
    }

    @Test
    public void splitWithNothingCheckedAfterADivisionMakesNoNote() throws Exception {
        MovementActivity pay = splitItems(waitingNote(2));
        MyDialog split = (MyDialog) ShadowDialog.getLatestDialog();
        RecyclerView units = split.findViewById(R.id.detailListView);
        clickRow(units, 0); // one unit checked
        units.getChildAt(1).findViewById(R.id.divideProduct).performClick(); // then the other divided in two
        ((PromptDialog) ShadowDialog.getLatestDialog()).getEditText().setText("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        split.findViewById(R.id.positive).performClick(); // the division cleared the checks
        TillSeed.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertEquals(1, db.sharedNoteHelper.get(0, 0, false, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID()).size());
    }

    @Test
    public void joinMovesTheMarkedNoteIntoThePickedOne() throws Exception {
        long from = waitingNote(1), to = waitingNote(2);
        JoinNoteManager.Companion.getInstance().set(from); // the waiting note's "join" option, behind the licence level
        home.selectItemIndex(home, db.sharedNoteHelper.get(to)); // the note then picked in the waiting list
        assertEquals(2, db.sharedNoteHelper.get(to).getDetails().size());
        assertEquals(1, db.sharedNoteHelper.get(0, 0, false, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID()).size());
    }
}
