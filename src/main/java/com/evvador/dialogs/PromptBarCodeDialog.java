/*
 * Prompts for a barcode as text. On devices that report a camera, it adds a neutral scan button
 * whose click calls Tools.takePhoto with the activity.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;

import com.evvador.R;
import com.evvador.tools.Tools;

public abstract class PromptBarCodeDialog extends PromptDialog {

    public PromptBarCodeDialog(final Activity activity) {
        super(activity, R.string.barcode, "",
                InputType.TYPE_CLASS_TEXT,
                0);

        if(activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            setNeutralVisibility(View.VISIBLE);
            setNeutralButton(R.string.scan_photo, null);
            setNeutralListener(v -> Tools.takePhoto(activity));
        }
    }
}
