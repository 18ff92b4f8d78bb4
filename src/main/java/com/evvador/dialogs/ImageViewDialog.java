/*
 * Shows a fixed illustration with a download button and a back button. Download opens a link from
 * the string resources in a viewer only when the app named by Tools.PLAY_STORE_PACKAGE is
 * installed. Otherwise it does nothing, and in both cases the dialog stays open. The negative
 * button is hidden, and the neutral button dismisses.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.evvador.R;
import com.evvador.tools.Tools;

public class ImageViewDialog extends MyDialog {

    protected static String TAG = "ImageViewDialog";
    public ImageViewDialog(Activity aActivity){
        super(aActivity, View.inflate(aActivity, R.layout.dialog_imageview, null), R.string.download, R.string.back, R.string.back);
        setNegativeVisibility(View.GONE);

        ImageView imageView = getView().findViewById(R.id.imageView);
        imageView.setImageDrawable(ContextCompat.getDrawable(aActivity, R.drawable.vivawallet_description));

        setNeutralVisibility(View.VISIBLE);
        setNeutralListener(v -> dismiss());

        setPositiveListener(v -> {
            // When the check fails the press is silently ignored.
            if (Tools.isApplicationInstalled(aActivity, Tools.PLAY_STORE_PACKAGE)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(aActivity.getString(R.string.link_vivawallet_pos)));
                aActivity.startActivity(intent);
            }
        });
    }
}
