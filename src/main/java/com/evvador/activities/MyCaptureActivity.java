package com.evvador.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
<<<<<<< HEAD
 * The camera barcode scan screen that Tools.takePhoto and the payment screens open.
=======
 * Camera barcode capture that the app's scans start (IntentIntegrator.setCaptureActivity); the
 * manifest entry lets it follow the app's theme and orientation.
>>>>>>> 2d3d46cf3ed22c516106b76af0f000b4b2cec9da
 */
public class MyCaptureActivity extends CaptureActivity {
}
