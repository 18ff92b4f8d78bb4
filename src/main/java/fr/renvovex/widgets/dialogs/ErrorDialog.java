/*
 * Shows a title and message in a platform dialog through AndroidBuilder helpers, with the work run
 * on the UI thread. The lifecycle hooks do nothing; show reuses the dialog held by the base class
 * or builds one first with constructDialog. Every exception, whether from scheduling the task or
 * from inside it, is logged and never reaches the caller.
 */
package fr.renvovex.widgets.dialogs;

import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;

public class ErrorDialog extends AbstractCustomDialog {

	@Override
	protected void doOnShown() {}
	@Override
	public void updateDialog() {}

	@Override
	public void open() {}
	
	public void show(final String title, String message) {
		try{
			AndroidBuilder.runOnUiThread(new Runnable() {
				
				@Override
				public void run(){
					try{
						// An existing dialog gets its text and button settings before being shown.
						if(getDialog() != null){
							
							AndroidBuilder.dialogs.setQuestionInfo(getDialog(), title, message);
							AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(false, false));
							AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true));
							
							AndroidBuilder.dialogs.setCancelButton(getDialog(), null);
							AndroidBuilder.dialogs.setValidationButton(getDialog(), null);
							
							AndroidBuilder.dialogs.showDialog(getDialog());
						}
						else{
							// A new dialog is built, filled and shown, and its buttons are
							// configured only after showing.
							constructDialog();
							AndroidBuilder.dialogs.setQuestionInfo(getDialog(), title, message);
							AndroidBuilder.dialogs.showDialog(getDialog());
							AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(false, false));
							AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true));
						}
					}
					catch(ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e){
						Log.error("ANDROID EXCEPTION : UI Thread : "+e.getMessage(), e);
					}
					catch(Exception e){
						Log.error("ANDROID EXCEPTION : UI Thread : bad context => "+e.getMessage(), e);
					}
				}
			});
		}
		catch(ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e){
			Log.error("EXCEPTION ON DISPLAYING ERROR DIALOG (REFLECTION) : "+e.getMessage(), e);
		}
		catch(Exception e){
			Log.error("EXCEPTION ON DISPLAYING ERROR DIALOG (OTHERS): "+e.getMessage(), e);
		}
		
		
	}
	

	private void constructDialog() {
		try{
			// currentDialog is pointed at this dialog before the underlying dialog is requested.
			AndroidBuilder.currentDialog = this;
			// Both labels come from MessageApp.CLOSE, and the third argument is null.
			setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.CLOSE.toString(), MessageApp.CLOSE.toString(), null));
		}
		catch(ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e){
			Log.error("EXCEPTION ON DISPLAYING ERROR DIALOG (REFLECTION) : "+e.getMessage(), e);
		}
		catch(Exception e){
			Log.error("EXCEPTION ON DISPLAYING ERROR DIALOG (OTHERS): "+e.getMessage(), e);
		}
	}
}
