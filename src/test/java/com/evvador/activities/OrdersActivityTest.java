package com.evvador.activities;

import static org.junit.Assert.assertEquals;


import com.evvador.BoundPrintService;
import com.evvador.TillSeed;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posbackend.BackendStandIn;

/** Job 18: the online orders screen lists the back end's orders and keeps each one locally. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    private BackendStandIn backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void backEndOrderIsListed() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        MyApplication app = MyApplication.getInstance();
        BoundPrintService.start();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        TillSeed.await(() -> orders.getSupportActionBar().getSubtitle() != null);
        assertEquals("#CMD0001", orders.getSupportActionBar().getSubtitle().toString());
        assertEquals(-1, app.getDatabase().webshopOrderHelper.getPrint(1));
    }
}
