/*
 * Pulls values out of JSON-like text with regular expressions and index searches instead of a
 * parser. extractValueForKey tries a scalar value first, then an object, then an array, each found
 * through a regex built around the quoted key. Object and array matches run greedily to the last
 * closing brace or bracket, so cleanExtracted cuts them back to the first balanced element. All
 * state is local, and most methods are synchronized on the class, so those calls run one at a
 * time.
 */
package fr.renvovex.i18n.utils;

import fr.renvovex.core.logs.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class JsonUtils{


	private static synchronized String buildValueRegex(String key){
		// Matches an optional quote, then one or more characters other than comma, brace or
		// bracket, then an optional quote, so a scalar stops at its first comma; the key is
		// spliced in as pattern text.
		return "\""+key+"\":\\s?((\"){0,1}([^\\,\\{\\}\\[\\]])+(\"){0,1})";
	}

	private static synchronized String buildObjectRegex(String key){
		// (?s) lets the greedy .* cross newlines, so the match ends at the last closing brace in
		// the whole document.
		return "(?s)\""+key+"\":\\s?\\{.*\\}";
	}

	private static String buildArrayRegex(final String key) {
		return "(?s)\""+key+"\":\\s?\\[.*\\]";
	}

	public static synchronized String extractValueForKey(String document, String key){
		// With {"a":"x,y"} the regex gives only x, but the quoted scan below returns x,y; with
		// {"a": "x,y"} the space makes the scan return empty and the regex result x is kept.
		if(!extract(buildValueRegex(key), document, key).isEmpty()){
			String extractedValue = safeExtractStringValue(document, key);
			if (extractedValue.trim().isEmpty()) {
				extractedValue = extract(buildValueRegex(key), document, key);
			}
			return extractedValue;
		}
		else if(!extract(buildObjectRegex(key), document, key).isEmpty())
			return cleanExtracted(extract(buildObjectRegex(key), document, key));
		else if(!extract(buildArrayRegex(key), document, key).isEmpty())
			return cleanExtracted(extract(buildArrayRegex(key), document, key));
		
		return "";
	}
	
	private static synchronized String safeExtractStringValue(String document, String key) {
		String extractedValue;

		// Text containing <html> skips the quoted scan, leaving the caller with the regex result.
		if (document.contains("<html>")) {
			return "";
		}

		String keyPattern = "\""+key+"\":";
		// The regex already required the literal quoted key and colon, so indexOf finds it here.
		document = document.substring(document.indexOf(keyPattern)+keyPattern.length());

		if(document.startsWith("\"")		){
			if(document.startsWith("\""))
				document = document.substring(1);

			// The value ends at the next quote character, escaped or not.
			int nextQuote = document.indexOf("\"");
			if (nextQuote != -1) {
				extractedValue = document.substring(0, nextQuote);
			}
			else {
				return  "";
			}
		}
		else {
			return "";
		}

		if(extractedValue.endsWith(","))
			extractedValue = extractedValue.substring(0, extractedValue.length()-1);

		return extractedValue;
	}
	private static synchronized String extract(String regex, String document, String key)
	{
		Matcher matcher = Pattern.compile(regex).matcher(document);

		if(matcher.find()) {
			// Removes the quoted key, colon, optional space and opening quote, then the trailing
			// quote below, so "n": 42 yields 42.
			String valueString = matcher.group().replaceAll("\""+key+"\":\\s?(\")?", "");
			if(valueString.endsWith("\""))
				valueString = valueString.substring(0,valueString.length()-1);


			return valueString;
		}

		return "";
	}

	public static synchronized String cleanExtracted(String toClean){
		int openedElement = 0;
		int closedElement = 0;

		// The first character picks the pair: a brace pairs with a closing brace, anything else
		// with a closing bracket.
		String opening = toClean.substring(0,1);
		String closing = (opening.equalsIgnoreCase("{") ? "}" : "]");

		for(int i=0;i<toClean.length(); i++){
			if(toClean.charAt(i) == opening.charAt(0))
				openedElement++;

			if(toClean.charAt(i) == closing.charAt(0))
				closedElement++;

			// For "{a}}" the counts first match at index 2, giving "{a}"; brackets inside string
			// values are counted too.
			if(openedElement == closedElement)
				return toClean.substring(0, i+1);
		}
		return toClean;
	}

	private static synchronized String extractOversizeString(String document, final String key) {
		StringBuilder sb = new StringBuilder();		
		if(document.contains(key)){
			document = document.substring(document.indexOf(key)+key.length()+1);
			String[] split = document.split(",");
			// With key name and text "name":"Bob","x", skipping the key and its closing quote
			// leaves :"Bob","x", and this cut drops the colon, opening quote and closing quote to
			// give Bob.
			String value = split[0].substring(2, split[0].length() -1);

			return value;
		}

		return sb.toString();
	}

	private static synchronized String extractFontString(String document, final String key) {
		StringBuilder sb = new StringBuilder();		
		if(document.contains(key)){
			document = document.substring(document.indexOf(key)+key.length()+1);
			String value = document.split(":")[1];
			while(value.startsWith("\"")) {
				value = value.substring(1);
			}
			try {
				// Text up to the last comma is kept, &sep turns back into commas and quotes are
				// dropped; no comma falls to the catch and yields an empty string.
				value = value.substring(0, value.lastIndexOf(",")).replaceAll("&sep", ",").replaceAll("\"", "");
			}catch (StringIndexOutOfBoundsException e) {
				value = "";
			}

			return value;				
		}

		return sb.toString().replaceAll("&sep", ",");
	}
	
	/**
	 * "[1,[2]],3" with "[" gives "[1,[2]]"; text not starting with the opening character returns
	 * just its first character, since both counts are zero.
	 */
	public static synchronized String extractFirstElement(String document, String opening) {
		StringBuilder sb = new StringBuilder();

		String closing = ""; 
		if (opening.equalsIgnoreCase("{")) {
			closing = "}";
			
		}
		else if (opening.equalsIgnoreCase("[")) {
			closing = "]";
		}
		else {
			Log.warn(" UNSUPPORTED OPENING ");
		}

		int openedElement = 0;
		int closedElement = 0;

		// stops as soon as the openings and closings read so far are balanced
		for(Character c: document.toCharArray()) {
			if(c.toString().equalsIgnoreCase(opening))
				openedElement++;
			else if(c.toString().equalsIgnoreCase(closing))
				closedElement++;

			sb.append(c.toString());

			if(openedElement==closedElement)
				return sb.toString();
		}

		return sb.toString();
	}
}
