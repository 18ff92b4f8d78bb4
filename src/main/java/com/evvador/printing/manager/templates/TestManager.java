/*
 * Prints a test page on the connected printer. On a Citizen_Label model it builds a label with
 * text, a QR code, a filled rectangle and a barcode, and prints one copy. On any other model it
 * sends inherited receipt commands: a header and five sample detail lines. Then come left, centre
 * and right alignment at standard, medium and big sizes, ending with paper feed and a cut.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.norvazo.sdk.labelprint.LabelDesign;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;

public class TestManager extends PrinterManager {
    public final static String TAG = "TestManager";


    public TestManager(Context ctx, PrintingTask task){
        super(ctx, task);
        // The printer is initialised as soon as the base constructor has run, so print can be
        // called right after construction.
        printer.init();
    }

    public void citzenLabel(){

        LabelDesign objLabelDesign = new LabelDesign();

        //Register print text
        objLabelDesign.drawTextPtrFont("Sample Print",0,10,1,1,1,8,20,300);
        objLabelDesign.drawQRCode("DrawQRCode",20127,1,4,3, 20, 220);

        //Register fillRect
        objLabelDesign.fillRect(20,150,350,40,11);
        //Register print barcode
        objLabelDesign.drawBarCode("0123456789",105,1,3,3,30,20,70,1);

        // Print

        int ret = this.printer.labelPrinter.print(objLabelDesign, 1);
        if (ret!=0) {
            // ERROR
            Debug.e(TAG, "Print Error :"+ret);
        }

        // The label printer is disconnected only for the Citizen_Label model, compared against the
        // enum's string form.
        if(printer.device.getModel().equals(DevicePrinter.DeviceModel.Citizen_Label.toString())){
            this.printer.labelPrinter.disconnect();
        }

    }

    public void print() {
        Debug.d(TAG, "print is called");

        // Label printers take the drawn-label path and return early, so none of the receipt
        // commands below reach them.
        if (this.printer.device.getModel().equals(DevicePrinter.DeviceModel.Citizen_Label.toString())) {
            this.citzenLabel();
            return;
        }

        header(null);
        monoSpace();
        for (int i = 0; i < 5; i++) {
            text(this.getDetailLine("2    ARTICLES", "10.00E"));
            lineFeed();
        }
        horizontalLine();
        // Size and alignment are set again before each sample line, and horizontal lines separate
        // the three size groups.
        standardSize();
        alignLeft();
        text("ALIGNEMENT GAUCHE");
        lineFeed();
        lineFeed();
        standardSize();
        alignCenter();
        text("ALIGNEMENT CENTRE");
        lineFeed();
        lineFeed();
        standardSize();
        alignRight();
        text("ALIGNEMENT DROITE");
        lineFeed();
        lineFeed();
        horizontalLine();
        mediumSize();
        alignLeft();
        text("ALIGNEMENT GAUCHE");
        lineFeed();
        lineFeed();
        mediumSize();
        alignCenter();
        text("ALIGNEMENT CENTRE");
        lineFeed();
        lineFeed();
        mediumSize();
        alignRight();
        text("ALIGNEMENT DROITE");
        lineFeed();
        lineFeed();
        horizontalLine();
        bigSize();
        alignLeft();
        text("ALIGNEMENT GAUCHE");
        lineFeed();
        lineFeed();
        bigSize();
        alignCenter();
        text("ALIGNEMENT CENTRE");
        lineFeed();
        lineFeed();
        bigSize();
        alignRight();
        text("ALIGNEMENT DROITE");
        lineFeed();
        horizontalLine();

        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }
}
