package com.evvador.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Camera barcode capture that the app's scans start (IntentIntegrator.setCaptureActivity); the
 * manifest entry lets it follow the app's theme and orientation.
 */
public class MyCaptureActivity extends CaptureActivity {
}
