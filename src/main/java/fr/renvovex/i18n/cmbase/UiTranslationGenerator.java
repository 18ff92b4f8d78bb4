package fr.renvovex.i18n.cmbase;

import fr.renvovex.core.logs.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/** Generating the interface translator (UiUtil)
 * 
 * 
 */

public abstract class UiTranslationGenerator{
	
	/**
	 *  Generate the file implement Translation for UI
	 *  
	 * @param a_classTranslation The className
	 * @param a_packageTranslation The package
	 * @param a_fileToWrite The path to file
	 * @param a_directoryWriteTo The directory containing the fxml files
	 */
	public static void generate(String a_classTranslation, String a_packageTranslation, String a_fileToWrite, String a_directoryWriteTo){
		final HashMap<String, String>l_allTranslation =new HashMap<>();
		final File[] l_directoryData = new File( a_directoryWriteTo )
				.listFiles( (dir, name) -> name.endsWith(".fxml"));
		// A missing or unreadable directory gives null here; the class is still generated, with
		// only the default case.
		if( l_directoryData != null ) {			
			for( final File l_file : l_directoryData ) {

				FXMLLoader l_fxmlLoader;
				try {
					l_fxmlLoader = new FXMLLoader(l_file.toURI().toURL());
					// Loading an FXML instantiates its controller and nodes, so it fails with
					// IOException if those classes are not on the classpath; that file is then
					// skipped.
					final Parent l_uiComponent = l_fxmlLoader.load();
					final HashMap<String, String > l_currentHashMap = TranslateUi.uiToTranslate( l_uiComponent );
					for(final String l_key:l_currentHashMap.keySet()){
						// The first FXML file listed keeps a shared key; listFiles order is not
						// guaranteed, so which text wins can vary between runs.
						l_allTranslation.putIfAbsent( l_key, l_currentHashMap.get( l_key ) );
					}
				} catch (final IOException l_e) {
					Log.error( " Exception during loading fxml file ["+l_file.getAbsolutePath()+"]" , l_e );
				}
			}
		}
		final File l_fileToWrite=new File(a_fileToWrite);
		final String l_dataUiTranslate = TranslationBuilder.generateSource(a_packageTranslation, a_classTranslation, TranslateUi.translationMethodName, l_allTranslation);
		TranslationBuilder.saveFile( l_fileToWrite , l_dataUiTranslate );
	}
}
