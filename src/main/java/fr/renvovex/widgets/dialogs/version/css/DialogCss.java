package fr.renvovex.widgets.dialogs.version.css;

import fr.renvovex.widgets.dialogs.version.exceptions.DialogError;
import fr.renvovex.widgets.dialogs.version.exceptions.DialogException;

import javafx.scene.layout.Region;

/**
 * Holds the dialog stylesheet path and the style class names shared by dialog panes and their
 * overlay.
 */
public class DialogCss {

	public static final String OVERLAY = "cm-overlay";
	
	private final String RESOURCE_FILE = "/dialog.css";
	private final String DIALOG_ROOT   = "cm-dialog";
	
	public DialogCss(){}
	
	/**
	 * attach a css file 
	 * @param target
	 * @throws DialogException when the css file has not been specified in the dialog resources folder
	 */
	public void attachCssFile(final Region target) throws DialogException {
		// The resource is looked up relative to this class, so the file must sit at the classpath
		// root.
		if(getClass().getResource(RESOURCE_FILE) == null){
			throw new DialogException(DialogError.MISSING_CSS_FILE.withExtraMessage("[ "+ RESOURCE_FILE + " ]"));
		}
		target.getStylesheets().add(getClass().getResource(RESOURCE_FILE).toExternalForm());
	}
	/**
	 * add the dialog root style class
	 * @param target
	 */
	public void applyCss(final Region target){
		// Each call appends the class again, because the style class list does not de-duplicate.
		target.getStyleClass().add(DIALOG_ROOT);
	}
}
