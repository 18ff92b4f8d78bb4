package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database.AccountHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.dialogs.OverPaymentDialog;
import com.evvador.manager.LogManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.solvovex.CoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import devices.glory.GloryCashRecyclerStandIn;
import posbackend.BackendStandIn;

/** The Glory recycler saved in the settings connects at the operator's log-in, then takes a cash payment and gives the change. */
@RunWith(RobolectricTestRunner.class)
public class CashRecyclerPaymentTest {

    private BackendStandIn backend;
    private GloryCashRecyclerStandIn device;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        TillSeed.permissions();
        TillSeed.options(AccountHelper.GLORY_RECYCLER_GESTION);
        BoundPrintService.handOver();
        device = new GloryCashRecyclerStandIn();
        device.load(200, 2);
        device.load(100, 2);
        device.load(20, 5);
    }

    @After
    public void tearDown() {
        CoinAcceptor recycler = MyApplication.getInstance().getCoinAcceptor(Robolectric.buildActivity(Activity.class).get());
        if (recycler != null) recycler.getControllerGlory().stopTcp();
        device.stop();
        backend.stop();
    }

    @Test
    public void recyclerTakesTheCashAndGivesTheChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String today = Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd");
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        db.serviceHelper.insert(new Service(-99L, today, 1, Tools.now(), null, true, 0F, -99F, false, 0));
        MyApplication.getInstance().loadOrderables();
        // the recycler's settings as its setup screen saves them
        Tools.createCryptedJSONFile(app, CoinAcceptor.setConnectionParameters(device.address(), "80", "", CoinAcceptorModel.GLORY_CI10, "EUR", ""),
                LocalPreferenceConstant.FILE_COIN_ACCEPTOR.toString());

        // the operator logs in: the recycler saved in the settings connects
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new LogManager(home, new Button(home), false) {
            @Override
            public void onLogged() {
            }
        }.initialize();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.logListView)).performItemClick(null, 0, 0);
        View validate = ShadowDialog.getLatestDialog().findViewById(R.id.positive); // the recycler's connection
        TillSeed.await(() -> validate.getVisibility() == View.VISIBLE);
        validate.performClick();
        TillSeed.await(() -> MyApplication.getInstance().getCoinAcceptor(home) != null);

        MovementActivity pay = TillSeed.payment("Boissons", "Café");
        TillSeed.row(pay.findViewById(R.id.list_payment_mean), "Espèces").performClick();
        TillSeed.await(device::isWaitingForCash);
        device.insert(500, 1);
        TillSeed.await(() -> ShadowDialog.getLatestDialog() instanceof OverPaymentDialog);
        Dialog change = ShadowDialog.getLatestDialog();
        assertEquals(Tools.roundDecimals(pay, 3.2f) + "€", ((TextView) change.findViewById(R.id.changeTextView)).getText().toString());
        change.findViewById(R.id.validButton).performClick();
        TillSeed.await(() -> db.noteHelper.count(today) == 1);

        assertEquals(1, db.noteHelper.count(today));
        // 1.80 paid with 5: 3.20 back from the recycler
        assertEquals(1, device.pieces(500));
        assertEquals(1, device.pieces(200));
        assertEquals(1, device.pieces(100));
        assertEquals(4, device.pieces(20));
    }
}
