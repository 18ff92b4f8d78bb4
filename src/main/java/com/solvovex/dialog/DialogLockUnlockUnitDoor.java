/*
 * Lets the user lock or unlock the door of the bill module or the coin module through the coin
 * acceptor. Radio buttons hold the choice, and the valid button reads them at click time and calls
 * lockUnitDoor or unlockUnitDoor with a module number. The dialog can be cancelled and does not
 * dismiss itself after sending.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvador.R;
import com.solvovex.CoinAcceptor;

public class DialogLockUnlockUnitDoor extends Dialog {

    private final String TAG = "DialogLockUnlockUnitDoor";
    private Button validButton;
    private TextView whichModuleToLock;
    private RadioButton lockDoor;
    private RadioButton unlockDoor;
    private RadioButton billModule;
    private RadioButton coinsModule;
    /**
     * Holds a copy of the last lock choice, refreshed each time isWantToLockUnit is called.
     */
    private boolean wantToLockUnit = false;
    private CoinAcceptor coinAcceptor;
    private Context context;

    public DialogLockUnlockUnitDoor(Activity context, CoinAcceptor coinAcceptor) {
        super(context);

        this.context = context;
        this.coinAcceptor = coinAcceptor;
        setContentView(R.layout.dialog_lock_unlock_unit_door);
        setCancelable(true);

        validButton = findViewById(R.id.valid_button);
        validButton.setOnClickListener(this::onValid);

        whichModuleToLock = findViewById(R.id.which_module_to_lock);
        lockDoor = findViewById(R.id.lock_door);
        unlockDoor = findViewById(R.id.unlock_door);
        billModule = findViewById(R.id.bill_module);
        coinsModule = findViewById(R.id.coins_module);

        setRatio();
    }

    /**
     * Only lockDoor is read, so when neither lock nor unlock is checked this returns false and the
     * click unlocks.
     */
    private boolean isWantToLockUnit() {
        wantToLockUnit = lockDoor.isChecked();
        return wantToLockUnit;
    }

    /**
     * Returns false when no module is checked, which onValid maps to the coin module.
     */
    private boolean isBillsModuleToWantToDo(){
        return billModule.isChecked();
    }

    private void setRatio() {
        Window window = getWindow();
        if (window == null) return;

        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        int width = size.x;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float percent = (float) context.getResources().getInteger(R.integer.width_dialog_percent) / (float) 100;
        layoutParams.width = (int) (width * percent);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.y = 5;

        window.setAttributes(layoutParams);
    }

    private void onValid(View view){
        // 1 = bill module, 2 = coin module
        int wantModule = isBillsModuleToWantToDo() ? 1 : 2;

        // Each click sends one command, and repeated clicks send it again because the dialog stays
        // open.
        if (isWantToLockUnit()) coinAcceptor.lockUnitDoor(wantModule);
        else coinAcceptor.unlockUnitDoor(wantModule);
    }
}
