/*
 * Shows the splash screen, attaches a single SplashFragment, and finishes the permission flow that
 * the fragment starts. When every requested permission is granted, the work goes back to
 * fragment.initialize(). Otherwise the user is sent to the app's settings screen and the activity
 * closes.
 */
package com.evvador.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.evvador.R;
import com.evvador.dialogs.AlertView;
import com.evvador.utility.CustomBrands;
import com.evvador.utility.Debug;

public class SplashActivity extends MyAppCompatActivity {
    /**
     * Delay in milliseconds that SplashFragment uses when posting the stop message; 0 makes the
     * switch to the home screen immediate.
     */
    public static final long SPLASHTIME = 0L;
    /**
     * Used as Message.what for the stop-splash message that SplashFragment's
     * IncomingHandlerCallback matches.
     */
    public static final int STOPSPLASH = 0;
    public static final String TAG = "SplashActivity";
    private SplashFragment fragment;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(Debug.debug)
            for (String str : Build.SUPPORTED_ABIS) {
                Debug.d(TAG, "SUPPORTED_ABIS " + str);
            }
        setContentView(R.layout.activity_splash);
        attachFragment(savedInstanceState);
        // Resets the shared CustomBrands instance each time the activity is created.
        CustomBrands.INSTANCE.reset();
    }

    private void attachFragment(Bundle savedInstanceState){
        // Only a first launch adds a new fragment; after recreation the retained fragment is found
        // again by its tag.
        if (savedInstanceState == null) {
            fragment = SplashFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.splash_fragment,fragment,"splashFragment").commit();
        } else {
            fragment = (SplashFragment)getSupportFragmentManager().findFragmentByTag("splashFragment");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code that SplashFragment passes to requestPermissions.
            case 666: {
                Debug.d(TAG, "grantResults.length " + grantResults.length);
                boolean granted = true;
                // A single denial makes granted false; an empty result array leaves it true.
                for (int grantResult : grantResults) {
                    Debug.d(TAG, "grantResult =  " + grantResult);
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    fragment.initialize();
                } else {
                    // On confirming the alert, the app's details settings page opens, and the
                    // activity finishes even if that fails.
                    AlertView.showAlert(getString(com.evvador.R.string.error), getString(com.evvador.R.string.error_authorization), this, () -> {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception " + e.getMessage());
                        }
                        finish();
                        return null;
                    });
                }
            }
            break;
        }

    }

    /**
     * Back presses are ignored so the splash cannot be left before it hands over to HomeActivity.
     */
    @Override
    public void onBackPressed(){

    }
}
