package fr.renvovex.widgets.dialogs.version.dialogs;

import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.dialogs.version.css.DialogCss;
import fr.renvovex.widgets.dialogs.version.exceptions.DialogException;
import fr.renvovex.widgets.dialogs.version.graphics.IconFactory;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.StageStyle;

/**
 * Default dialog wrapper
 */
public class DefaultDialog {

	private String customIcon             = "";
	
	private final Region opaqueLayer      = new Region();
	private final Alert alert;
	private final Pane context;
	
	/**
	 * @param type
	 * @param rootContext
	 */
	public DefaultDialog(final Alert.AlertType type, final Pane rootContext){
		// The alert is built once per wrapper, so one instance can be prepared and shown
		// repeatedly.
		alert        = new Alert(type);
		context      = rootContext;
		
		try{
			DialogCss css = new DialogCss();
			// A missing stylesheet is only logged here, so the overlay is still created, just
			// unstyled.
			css.attachCssFile(opaqueLayer);
			
			opaqueLayer.getStyleClass().add(DialogCss.OVERLAY);
			
		}catch(DialogException e){
			Log.error(" Unable to apply css for overlay ", e);
		}
	}
	/**
	 * dialog set a custom icon
	 * @param iconName
	 * @return
	 */
	public DefaultDialog withCustomIcon(final String iconName){
		if(iconName == null){
			customIcon = "";
		}else{
			// Null is stored as an empty string, which prepare treats as "no custom icon".
			customIcon = iconName;
		}
		return this;
	}
	/**
	 * @param title
	 * @param headerText
	 * @param contentText
	 * @return
	 * @throws DialogException
	 */
	public DefaultDialog prepare(String title, String headerText, String contentText) throws DialogException {
		
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		// The width stays bound to 90% of the context pane's width, so resizing the pane resizes
		// the dialog.
		alert.getDialogPane().prefWidthProperty().bind(context.widthProperty().multiply(0.9));
		//don't change it (set once: a stage takes no owner or style after it has been shown)
		if(!context.getChildren().contains(opaqueLayer)){
			alert.initOwner(null);
			alert.initStyle(StageStyle.UNDECORATED);
		}
		//CUSTOM ICON
		if(!customIcon.isEmpty()){
			IconFactory factory = new IconFactory();
			ImageView icon      = factory.getIcon(customIcon);
			// Both fit sizes follow 20% of the pane width, keeping the icon square; a 500px pane
			// gives a 100px icon.
			icon.fitWidthProperty().bind(alert.getDialogPane().widthProperty().multiply(0.2));
			icon.fitHeightProperty().bind(alert.getDialogPane().widthProperty().multiply(0.2));
			alert.getDialogPane().setGraphic(icon);
		}
		opaqueLayer.setVisible(false);
		
		// The check keeps repeated prepare calls from adding the overlay to the same parent twice.
		if(!context.getChildren().contains(opaqueLayer))
			context.getChildren().add(opaqueLayer);
		
		// This needs the context to be attached to a scene already, otherwise getScene() returns
		// null.
		opaqueLayer.resizeRelocate(0, 0, context.getScene().getWidth(), context.getScene().getHeight());
				
		
		alert.setTitle(title);
		alert.setHeaderText(headerText);
		alert.setContentText(contentText);
		
		return this;
	}
	/**
	 * @return the chosen button, or null when the dialog css could not be applied
	 */
	public Optional<ButtonType> show(){
		// The result stays null, not an empty Optional, when the stylesheet cannot be attached, so
		// callers must null-check.
		Optional<ButtonType> result = null;
		try {
			DialogCss css = new DialogCss();
			DialogPane dpane = alert.getDialogPane(); 
			css.attachCssFile(dpane);
			css.applyCss(dpane); 
			// Show the overlay
			opaqueLayer.setVisible(true);
			
			// This blocks until the user closes the alert, and the overlay stays visible for the
			// whole time.
			result = alert.showAndWait();
			opaqueLayer.setVisible(false);
		} catch (DialogException e) {
			e.handle();
		}
		return result;
	}
}
