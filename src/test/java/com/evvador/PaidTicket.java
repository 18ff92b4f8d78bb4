package com.evvador;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Service;
import com.evvador.datas.payment.Movement;
import com.evvador.manager.LogManager;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.robolectric.shadows.ShadowDialog;

/** A ticket of one seed product (on as many lines as asked), paid with the first payment mean and closed in an open service, saved by the app's own InsertNoteTask. */
public final class PaidTicket {

    public static NoteTicket store(Activity activity) throws Exception {
        return store(activity, 1);
    }

    public static NoteTicket store(Activity activity, int lines) throws Exception {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        TillSeed.pointOfSale();
        // Today's service is opened, as openTill does.
        db.serviceHelper.insert(new Service(-99L, Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), 1, Tools.now(), null, true, 0.0F, -99.0F, false, 0));
        // the seed's operator logged in from the log-in list, as the home log button does
        new LogManager(activity, new Button(activity), false) {
            @Override
            public void onLogged() {
            }
        }.initialize();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.logListView)).performItemClick(null, 0, 0);
        Service service = ServiceManager.getInstance().getCurrent();
        NoteTicket note = NoteTicket.newInstance(activity, service, db.saleMethodHelper.get(1), false);
        for (int line = 0; line < lines; line++)
            note.addDetail(new OrderDetail(db.productHelper.getOrderable(1, 1), 1));
        // The one payment equals the note's total, so nothing is left to pay and nothing is
        // over-paid.
        note.getPayments().add(note.getIdentification(), 0, new Movement(1, 1, db.paymentMeanHelper.get(false).get(0), note.getDynamicTotalTTC(),
                Tools.now(), service.getDate(), "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null));
        note.setLevel(NoteTicket.CLOSED);
        NoteTicket[] saved = new NoteTicket[1];
        // The array lets the callback hand the ticket out. It is read right after launch, so the
        // result is null unless onSuccess ran before launch returned, and also on error.
        new InsertNoteTask(null, true) {
            @Override
            public void onSuccess(NoteTicket ticket) {
                saved[0] = ticket;
            }

            @Override
            public void onError() {
            }
        }.launch(activity, note);
        return saved[0];
    }
}
