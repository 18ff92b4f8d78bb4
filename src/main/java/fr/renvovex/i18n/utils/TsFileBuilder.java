/*
 * Writes translation-source (TS) XML, version 2.1, from a list of I18nReference entries. The
 * constructor makes a parser with external entities and DTDs turned off, loads an existing .ts
 * file from a fixed resources directory or starts an empty document, groups the references by
 * context and takes the target language from the file path. toString builds the output by string
 * concatenation, not from the parsed document: one context element per context, with a message for
 * each of its references. getDefaultFile writes only the empty TS root.
 */
package fr.renvovex.i18n.utils;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.model.I18nReference;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TsFileBuilder {

	private final String VERSION = "2.1";
	
	private final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private final DocumentBuilder builder;

	private Document document = null;
	
	private String sourceLanguage = "fr";
	private String targetLanguage = "en";
	
	
	private final List<String> contexts;
	private final List<I18nReference> references;
	
	public TsFileBuilder(List<I18nReference> references, String existingFilePath) {
		this.builder = getDocumentBuilder();
		
		// If the parser could not be built, document stays null and updateDocument, which reads
		// it, is skipped.
		if(this.builder != null) {
			this.document = getDocument(existingFilePath);
			this.updateDocument();
		}
		
		this.contexts = I18nReference.extractContextForList(references);
		this.references = references;
		
		// Replaces the default target language with the one taken from the path, or en.
		this.targetLanguage = this.extractLanguage(existingFilePath);
	}
	
	private void updateDocument() {
		
		Element root = this.document.getDocumentElement();
		
		// A fresh document from newDocument has no root, so this returns early for files that did
		// not exist.
		if(root == null || !root.getNodeName().equalsIgnoreCase("TS"))
			return;
		
		root.getChildNodes();
	}
	
	private DocumentBuilder getDocumentBuilder(){
		try {
			// no external entities or DTDs are resolved while parsing
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			this.factory.setExpandEntityReferences(false);
			return this.factory.newDocumentBuilder();
		}catch(ParserConfigurationException pe) {
			Log.error(pe.getMessage(), pe);
		}
		
		return null;
	}
	
	
	private Document getDocument(String path) {
		// The path comes without extension; .ts is appended under a fixed resources directory.
		File file = new File("X:\\trunk\\frameworks\\CMjCore\\src\\main\\resources\\"+path+".ts");
		
		if(file.exists()) {
			try {
				return this.builder.parse(file);
			} catch (SAXException | IOException e) {
				// A parse failure is logged and falls through to an empty document.
				Log.error(e.getMessage(), e);
			}
		}
		
		return this.builder.newDocument();
	}
	
	private String extractLanguage(String path) {
		if(path.contains("_")) {
			String[] splited = path.split("_");
			// "messages_fr_FR" splits into three parts ending in two two-letter codes, giving fr;
			// "fr_FR" has only two parts and falls back to en.
			if(splited.length > 2 && splited[splited.length-1].length() == 2 && splited[splited.length-2].length() == 2) {
				return new Locale(splited[splited.length-2], splited[splited.length-1]).getLanguage();
			}
		}
		
		return "en";
	}
	
	public String getDefaultFile() {
		StringBuilder sb = new StringBuilder(getHeader());

		sb.append("<TS language=\"");
		sb.append(this.targetLanguage);
		sb.append("\" version=\"");
		sb.append(VERSION);
		sb.append("\" sourcelanguage=\"");
		sb.append(sourceLanguage);
		sb.append("\">\n");
		
		sb.append("</TS>");
		
		return sb.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getHeader());
		
		sb.append("<TS language=\"");
		sb.append(this.targetLanguage);
		sb.append("\" version=\"");
		sb.append(VERSION);
		sb.append("\" sourcelanguage=\"");
		sb.append(sourceLanguage);
		sb.append("\">\n");
		

		for(String context: contexts) {
			sb.append("\t<context>\n");
			
			sb.append("\t\t<name>");
			sb.append(escapeXml(context));
			sb.append("</name>\n");

			// Every reference is checked against every context, and only matches are written under
			// it.
			for(I18nReference reference: this.references) {
				if(reference.isFromContext(context)) {
			
					sb.append("\t\t<message>\n");
					
					for(String localisation: reference.getLocations().keySet()) {
						// Only location keys equal to the context, ignoring case, emit lines, and
						// the context name is written as the filename; line numbers go in
						// unescaped.
						if(localisation.equalsIgnoreCase(context)) {
							for(String lineNumber: reference.getLocations().get(localisation)) {
								sb.append("\t\t\t<location line=\"");
								sb.append(lineNumber);
								sb.append("\" filename=\"");
								sb.append(escapeXml(context));
								sb.append("\" />\n");
							}
						}
					}
					
					// Reference text is XML-escaped before insertion.
					sb.append("\t\t\t<source>"+escapeXml(reference.getText())+"</source>\n");
					// Each message gets an empty translation marked unfinished.
					sb.append("\t\t\t<translation type=\"unfinished\"/>\n");
					sb.append("\t\t</message>\n");
				}
			}
			sb.append("\t</context>\n");
		}
		sb.append("</TS>");
		
		return sb.toString();
	}
	
	
	
	private String getHeader() {
		return "<?xml version='1.0' encoding='utf-8'?>\n<!DOCTYPE TS>\n";
	}
	
	private static String escapeXml(String s) {
		if(s == null)
			return s;
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; "a<b" becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
