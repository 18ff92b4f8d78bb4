package fr.renvovex.i18n.cmbase;

import java.util.HashMap;

import javafx.scene.Parent;

/**
 * Make the string translatable in the interface
 * 
 * 
 */

public interface TrUi {
	
	/**
	 * Traduire l'interface utiliasteur 
	 * @param a_parentNode
	 * 			Le parent du composant UI à traduire
	 * @param a_classToExtract
	 * 			Class de la traduction
	 */
	void translateUi(Parent a_parentNode, String a_classToExtract);
	
	/**	 
	 * Return list of text to translate
	 * @param a_parentNode
	 * 			Le parent du composant UI à traduire
	 * @return Liste of text to translate
	 */
	HashMap<String, String > UiToTranslate(Parent a_parentNode);

}
