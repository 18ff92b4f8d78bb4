package fr.renvovex.i18n.cmbase;

import fr.renvovex.core.logs.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Map;

/**
 * Builds translation source file for strings usable in FXML files
 * 
 * 
 */
abstract class TranslationBuilder {
	
	public static String generateSource( String packageName, String a_className, String a_method, Map<String, String> a_data){	
		String a_result = getCopyright("www.vendor.example");
		a_result += getPackagePath( packageName );
		a_result += getImportDeclaration();
		a_result += getClassDeclaration( a_className );
		a_result += getMethodeTranslate( a_method, a_data );
		a_result +=	getClosure();	
		return a_result;
	}
	
	
	private static String getPackagePath( String a_packageName) {
		return "package "+a_packageName+";\n\n";
	}	

	
	private static String getCopyright( String a_companyName) {
		// The year and the generation time are taken from the current clock, so regenerating with
		// identical data still changes the file.
		return "/*------------------------------------------------------------------------------\n * " +
				"Copyright (c) "+new SimpleDateFormat("yyyy").format(Date.from(Instant.now()))+" "+
				a_companyName+" \n *-----------------------------------------------------------------------------*/\n";
	}
	
	private static String getImportDeclaration(){
		return "import fr.renvovex.i18n.cmbase.I18n;\n\n /**\n" +
				"Generated for calls translation fxml \n Generated time : "+
		    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date.from(Instant.now()))+"\n*/\n\n";
	}
	
	private static String getClassDeclaration(String a_className){
		return "public class "+a_className+" {\n";
	}
	
	private static String getMethodeTranslate( String a_method,  Map<String, String> a_data ){
		final StringBuilder l_result = new StringBuilder();
		l_result.append( "public static String "+a_method+"( String a_key, String a_defaultText ){\n" );
		l_result.append( "switch ( a_key ) {\n");
		for( final String l_keyTranslation: a_data.keySet() ){
			// Each map entry becomes one switch case returning I18n.tr of the stored text; the key
			// and value are escaped so quotes and newlines stay valid Java.
			l_result.append( "case \""+escapeJava( l_keyTranslation )+"\":");
			l_result.append( "return I18n.tr(\""+escapeJava( a_data.get( l_keyTranslation ) )+"\");\n" );
		} 
		// Unknown keys fall back to the text passed by the caller, which is the FXML text without
		// its "_".
		l_result.append( "default: return a_defaultText;\n" ) ;
		l_result.append( "}\n" );	

		return l_result.toString()+"}\n";
	}
	
	/**
	 * Escape a text so that it can be written inside a Java string literal
	 * 
	 * @param a_text the text to escape
	 * @return the escaped text
	 */
	private static String escapeJava( String a_text ){
		if( a_text == null ) {
			return null;
		}
		// Backslashes are escaped first; doing it later would double the backslashes added for
		// quotes and newlines.
		return a_text.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ).replace( "\n", "\\n" ).replace( "\r", "\\r" );
	}
	
	
	/**
	 * Save the translatable UI file
	 * 
	 * @param a_fileToSave
	 *            file to be save
	 * @param a_directoryData
	 * 			  The data to save
	 * @return TRUE if the file is succesfully save else returns FALSE
	 */
	public static boolean saveFile(File a_fileToSave, String a_directoryData){
		final File l_ourPackage = extractPackagePath(a_fileToSave);
		createPackageIfNotExists(l_ourPackage);
		// Overwrites any existing file; bytes are written as UTF-8 regardless of the platform
		// charset.
		try ( FileOutputStream l_os = new FileOutputStream( a_fileToSave ) ) {
			l_os.write( a_directoryData.getBytes( "UTF-8" ) );
		} catch ( final IOException l_e ) {
			Log.error( " Exception on daving file ["+a_fileToSave.getAbsolutePath()+"]" , l_e );
			return false;
		}
		return true;
	}
	
	/**Extract file path
	 * 
	 * @param a_packagePath 
	 * 			Package path without the file name
	 * @return File compatible with package
	 */
	private static File extractPackagePath(File a_packagePath){
		// A path that is not an existing file, including a file not yet created, yields its parent
		// directory, which is what must exist before writing.
		if(!a_packagePath.isFile()){
			return new File(a_packagePath.getAbsoluteFile().getParent());
		}
		return new File(a_packagePath.getAbsolutePath());
	}
	
	
	/**
	 * 	Create Missing package
	 * @param a_packageName Missing package name
	 */
	private static void createPackageIfNotExists(File a_packageName){
		if( !a_packageName.exists() ) {
			if( !a_packageName.mkdirs() ) {
				Log.error("Unable to create translation directory : "
						+ a_packageName.getAbsolutePath());
			}
		}
	}
	
	private static String getClosure(){
		return "}";
	}

	

}
