package com.evvador.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The camera barcode scan screen that Tools.takePhoto and the payment screens open.
 */
public class MyCaptureActivity extends CaptureActivity {
}
