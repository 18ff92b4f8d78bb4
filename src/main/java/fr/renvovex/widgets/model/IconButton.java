package fr.renvovex.widgets.model;

import fr.renvovex.widgets.shared.IconClickHandler;

/**
 *	Class used by all devices to set a shortcut icon button. Icons can be default or custom, for context if
 *	a main device can store a firmware download in a classic theme, but in a SpecialTheme wich may be a matter
 *	differently. So during the application life, a shortcut have to be customized. Text need to be set inside button
 *
 */
public class IconButton {
	
	private final String id;
	private final String iconPath;
	private final IconClickHandler clickHandler;
	private Object associatedFunction;
	/**
	 * A new button is disabled, has index 0 and empty text and parameter until set otherwise.
	 */
	private int favoriteIndex = 0;
	private String text = "";
	private boolean enabled = false;
	private String optionalParam = "";

	public IconButton(String id, String iconPath, IconClickHandler clickHandler){
		this.id = id;
		this.iconPath = iconPath;
		this.clickHandler = clickHandler;
	}

	public String getId(){
		return id;
	}

	public String getIconPath(){
		return iconPath;
	}

	public IconClickHandler getClickHandler() {
		return clickHandler;
	}

	public IconButton withText( String text ){
		this.text = text;
		return this;
	}

	/**
	 * Defaults to 0 when never set.
	 */
	public IconButton withFavoriteIndex( int FavoriteIndex ){
		this.favoriteIndex = FavoriteIndex;
		return this;
	}

	/**
	 * Stored untyped; callers must cast it back to whatever type they put in.
	 */
	public IconButton withAssociatedFunction( Object associatedFunction ){
		this.associatedFunction = associatedFunction;
		return this;
	}

	public String getText() {
		return text;
	}

	public Object getAssociatedFunction() {
		return associatedFunction;
	}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }

	public String getOptionalParam() {
		return optionalParam;
	}

	public void setOptionalParam( String optionalParam ) {
		this.optionalParam = optionalParam;
	}

	public int getFavoriteIndex(){
    	return favoriteIndex;
	}
}
