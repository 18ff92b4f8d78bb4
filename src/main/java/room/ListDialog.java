/*
 * Dialog builder whose show creates and displays the dialog, then returns it to the caller.
 */
package room;

import android.app.AlertDialog;
import android.content.Context;

public class ListDialog extends AlertDialog.Builder{

	
	public ListDialog(Context context) {
		super(context);
	}
	
	@Override
    public AlertDialog show() {
        final AlertDialog dialog = create();
        dialog.show();

        return dialog;
    }
}
