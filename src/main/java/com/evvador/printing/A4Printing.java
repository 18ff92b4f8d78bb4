/*
 * Prints a web page through the Android print framework. doWebViewPrint loads the link into an
 * off-screen WebView. When the page finishes loading, the client builds print attributes from
 * stored preferences (colour, paper size, orientation, margins, duplex). It then hands the
 * WebView's print adapter to PrintManager. The print job therefore starts asynchronously, after
 * loading has completed.
 */
package com.evvador.printing;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.preferences.PrintAttributesConstant;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;

import java.text.NumberFormat;

public class A4Printing {

    public static final String TAG = "A4Printing";
    private final String title;
    private final String link;
    private final Activity activity;

    public A4Printing(Activity activity, String link, String title) {
        this.activity = activity;
        this.link = link;
        this.title = title;
    }

    public void doWebViewPrint() {

        // The print_a4 event is logged under the title before loading starts, so it is recorded
        // even if the page or the print job later fails.
        AnalyticsManager.INSTANCE.addCustomAnalytic(activity, title, "print_a4");

        // Create a WebView object specifically for printing
        WebView webView = new WebView(activity);
        // The print adapter is created inside onPageFinished so that it is built from the loaded
        // page rather than an empty WebView.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(title);

                if (printManager != null) {
                    PrintAttributes.Builder builder = new PrintAttributes.Builder();

                    // The colour mode is stored as an int and defaults to monochrome when unset.
                    builder.setColorMode(LocalPreferenceManager.getInstance(activity).getInteger("GoogleCloudPrintColor", PrintAttributes.COLOR_MODE_MONOCHROME));

                    // MediaSize
                    PrintAttributes.MediaSize mediaSize = PrintAttributesConstant.listGoogleCloudPrint[LocalPreferenceManager.getInstance(activity).getInteger(LocalPreferenceConstant.CLOUD_PRINT_MEDIA_SIZE, 4)];
                    // setDuplexMode needs API 23 (M) or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        builder.setDuplexMode(LocalPreferenceManager.getInstance(activity).getInteger("GoogleCloudPrintDoubleFace", PrintAttributes.DUPLEX_MODE_NONE));
                    }

                    // Only the exact string "Paysage" selects landscape; any other value,
                    // including the "Portrait" default, yields portrait. The size itself came from
                    // listGoogleCloudPrint at the stored index, default 4 (ISO_A4), and an index
                    // outside 0 to 31 throws ArrayIndexOutOfBoundsException.
                    if (LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintOrientation", "Portrait").equals("Paysage")) {
                        mediaSize = mediaSize.asLandscape();
                    } else {
                        mediaSize = mediaSize.asPortrait();
                    }

                    Debug.d(TAG, "mediaSize = " + mediaSize.getId());
                    // Margins are stored as strings and default to "0".
                    String marginTop = LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintMarginTop", "0");
                    String marginLeft = LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintMarginLeft", "0");
                    String marginRight = LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintMarginRight", "0");
                    String marginBottom = LocalPreferenceManager.getInstance(activity).getString("GoogleCloudPrintMarginBottom", "0");

                    // Only four values that are exactly "0" give NO_MARGINS. A value like "0.0"
                    // goes through toPrintMargin and still ends up as 0.
                    if (marginTop.equals("0") && marginLeft.equals("0") && marginRight.equals("0") && marginBottom.equals("0"))
                        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
                    else {
                        // The array order left, top, right, bottom matches the Margins
                        // constructor. For example, "1" becomes 39.37 and rounds to 39.
                        float[] margins = toPrintMargin(new String[]{marginLeft, marginTop, marginRight, marginBottom});
                        builder.setMinMargins(new PrintAttributes.Margins(Math.round(margins[0]), Math.round(margins[1]),
                                Math.round(margins[2]), Math.round(margins[3])));
                    }

                    builder.setMediaSize(mediaSize);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // This call runs after the preference-based duplex setting above, so on
                        // API 23+ it decides the duplex mode in the built attributes.
                        builder.setDuplexMode(PrintAttributes.DUPLEX_MODE_LONG_EDGE);
                    }

                    try {
                        // print throws IllegalStateException in some states. It is only logged, so
                        // no job is queued and the caller is not told.
                        printManager.print(title, printAdapter, builder.build());
                    } catch (IllegalStateException ise) {
                        Debug.e(TAG, ise.getMessage());
                    }
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Loading is asynchronous; the print steps above run later on the WebView callback.
        webView.loadUrl(link);
    }

    /**
     * Parses each margin with the default-locale NumberFormat and multiplies it by 39.37. Under a
     * comma-decimal locale, "2,5" parses to 2.5 and gives 98.425, which the caller rounds to 98. A
     * null, empty or unparsable entry stays 0. NumberFormat parses the leading number only, so
     * "3abc" reads as 3.
     */
    private float[] toPrintMargin(String[] margins) {
        float[] result = new float[]{0, 0, 0, 0};
        float[] currentResult = new float[]{0, 0, 0, 0};
        for (int i = 0; i < margins.length; i++) {
            String s = margins[i];
            if (s != null && !s.isEmpty()) {
                try {
                    // retrieve only if string is not null or empty
                    // strings must be converted to number ( ex : 3,14 )
                    currentResult[i] = NumberFormat.getInstance().parse(s).floatValue();
                    // 1 inch = 2.54 cm
                    // 1 inch = 1 000 mils
                    result[i] = (float) (currentResult[i] * 39.37);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Entries that failed to parse are still 0 here.
        return result;
    }
}
