package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.PaidTicket;
import com.evvador.R;
import com.evvador.asynctask.EndDayTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evvador.TillSeed;
import posbackend.BackendStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/** The archive that an automatic end of day generates shows in the archives screen; its ticket lines name their ticket and line. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesActivityTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void endOfDayArchiveIsListed() throws Exception {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        NoteTicket ticket = PaidTicket.store(home, 2);
        ProgressDialog progress = new ProgressDialog(home, "...");
        new EndDayTask(home, progress, ticket.getService().getDate(), false).execute();
        for (int i = 0; i < 100 && (i < 2 || progress.isShowing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        ArchivesActivity activity = Robolectric.buildActivity(ArchivesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.archiveListView);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());

        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(home.getFilesDir(),
                MyApplication.getInstance().getDatabase().archiveHelper.getCursor(true).get(0).file)));
        zip.getNextEntry();
        NodeList lineTotals = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip).getElementsByTagName("article-total");
        assertEquals(2, lineTotals.getLength());
        for (int i = 0; i < lineTotals.getLength(); i++) {
            Element lineTotal = (Element) lineTotals.item(i);
            assertEquals(String.valueOf(ticket.getIdTicket()), lineTotal.getAttribute("id-ticket"));
            assertEquals(((Element) lineTotal.getParentNode()).getAttribute("id"), lineTotal.getAttribute("id-ligne-article"));
        }
    }

    @Test
    public void invoiceOfACompanyWithAnAmpersandStaysReadable() throws Exception {
        TillSeed.clients();
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        NoteTicket ticket = PaidTicket.store(home);
        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(1);
        client.setCategory(Client.CATEGORY_ENTITY);
        client.setSociety("Martin & Fils");
        ticket.setClient(client);
        MyApplication.getInstance().getDatabase().noteClientHelper.insert(ticket.getIdTicket(), ticket,
                new Addresse(0, client.getId(), "", "1 rue des Lilas", "75001", "Paris", "FR", "", true, true), null);
        ProgressDialog progress = new ProgressDialog(home, "...");
        new EndDayTask(home, progress, ticket.getService().getDate(), false).execute();
        for (int i = 0; i < 100 && (i < 2 || progress.isShowing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(home.getFilesDir(),
                MyApplication.getInstance().getDatabase().archiveHelper.getCursor(true).get(0).file)));
        zip.getNextEntry();
        Element invoice = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip).getElementsByTagName("facture").item(0);
        assertEquals("Martin & Fils", invoice.getAttribute("societe"));
    }

    /** Years of closures have brought the cumulative total past 300 000: the day's closure adds its ticket to it to the cent. */
    @Test
    public void dayClosureAddsToALargeCumulativeTotalToTheCent() throws Exception {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        for (int day = 1; day <= 3; day++) { // earlier closures of 100 000.00, 100 000.00 and 100 000.01
            float total = day == 3 ? 100000.01f : 100000f;
            MyApplication.getInstance().getDatabase().totalPeriodHelper.insertDaily(
                    new TotalPeriod(-99L, 1, Calendar.getInstance(), "D-2020-01-0" + day, 1, total, total, total, new ArrayList<>()));
        }
        NoteTicket ticket = PaidTicket.store(home); // a coffee at 1.80
        ProgressDialog progress = new ProgressDialog(home, "...");
        new EndDayTask(home, progress, ticket.getService().getDate(), false).execute();
        for (int i = 0; i < 100 && (i < 2 || progress.isShowing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(home.getFilesDir(),
                MyApplication.getInstance().getDatabase().archiveHelper.getCursor(true).get(0).file)));
        zip.getNextEntry();
        Element total = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip).getElementsByTagName("total-periode").item(0);
        assertEquals("300001.81", total.getAttribute("cumul-grand-total-perpetuel"));
    }
}
