package fr.renvovex.widgets.dialogs.version.graphics;

import fr.renvovex.widgets.dialogs.version.exceptions.DialogError;
import fr.renvovex.widgets.dialogs.version.exceptions.DialogException;

import java.lang.reflect.Field;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 
 * 
 *         Icon factory should return configured icons <br>
 * 
 *         if the icon is not configured here<br>
 * 
 *         - create it with "private static final" modifier <br>
 *         - add the icon name and type <br>
 *         - run with dialog append it <br>
 * 
 */
public class IconFactory {

	public IconFactory() {

	}

	/**
	 * These are instance String fields, and isDeclaredResource compares against them by
	 * reflection, so any String field added here becomes an accepted icon path.
	 */
	public final String ERROR  = "/error.png";
	public final String UPDATE = "/update.png";

	/**
	 * This factory return only declared icons. The icons has to be declared in
	 * this class
	 * 
	 * @param path
	 * @return an ImageView supported by factory
	 * @throws DialogException if the icon is not declared in this class
	 */
	public ImageView getIcon(final String path) throws DialogException {
		ImageView imgView = new ImageView();
		if (isDeclaredResource(path)) {
			// If the path is declared but the file is missing from the classpath, the stream is
			// null and the Image constructor fails.
			final Image img = new Image(getClass().getResourceAsStream(path));
			imgView.setImage(img);
		}else{
			throw new DialogException(DialogError.INVALID_DIALOG_ICON.withExtraMessage(" ["+ path +"] "));
		}
		return imgView;
	}

	/**
	 * @param resourcePath
	 * inspect all declared icons to check if they matche the given path
	 * @return TRUE if a supported icon macthes the given path
	 * @throws DialogException 
	 */
	private boolean isDeclaredResource(final String resourcePath) throws DialogException {
		boolean result = false;
		final Class<?> clazz = getClass();
		final Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			if (f.getType().equals(String.class)) {
				try {
					f.setAccessible(true);
					final String value = (String) f.get(this);
					// The match ignores case, yet the file is then loaded with the caller's
					// casing, which can fail on case-sensitive classpaths.
					if (value.equalsIgnoreCase(resourcePath)) {
						result = true;
						break;
					}
				} catch (IllegalAccessException | IllegalArgumentException e) {
					// Reflection failures are reported as an icon implementation error rather than
					// an unknown icon.
					throw new DialogException(DialogError.INVALID_ICON_IMPL.withExtraMessage("[ " + e.getMessage() + " ]"));
				}
			}
		}
		return result;
	}
	
}
