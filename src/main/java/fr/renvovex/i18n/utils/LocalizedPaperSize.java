/*
 * Picks a paper size from the locale's country, Letter for the United States, Canada and Mexico
 * and A4 otherwise, and resolves it to a javafx.print.Paper constant by reflection, so JavaFX is
 * needed only at run time. The constructor fixes the size once; getPaper does the reflective
 * lookup on every call.
 */
package fr.renvovex.i18n.utils;

import fr.renvovex.core.logs.Log;

import java.util.Locale;

public class LocalizedPaperSize {
	
	private static final String A4 = "A4";
	/**
	 * Both constants must be static field names of javafx.print.Paper, as getPaper reads them by
	 * name.
	 */
	private static final String LETTER = "NA_LETTER";
	
	private String sizeType = A4;
	
	private final Locale locale;
	
	public LocalizedPaperSize(Locale locale) {
		this.locale = locale;
		this.fetchSize();
	}
	
	private void fetchSize() {
		if(this.isNorthAmericanCountry()) {
			sizeType = LETTER;
		}
	}
	
	private boolean isNorthAmericanCountry() {
		
		// Only country codes are compared, case-insensitively; CANADA and CANADA_FRENCH share CA,
		// and a locale with no country gets A4.
		return this.locale.getCountry().equalsIgnoreCase(Locale.US.getCountry()) 
				|| this.locale.getCountry().equalsIgnoreCase(Locale.CANADA.getCountry())
				|| this.locale.getCountry().equalsIgnoreCase(Locale.CANADA_FRENCH.getCountry())
				|| this.locale.getCountry().equalsIgnoreCase("MX");
	}
	
	public Object getPaper() {
		
		try {
			Class<?> clazz = Class.forName("javafx.print.Paper");
			// get(null) reads a static field; a missing class or field lands in the catch and
			// yields null.
			return clazz.getDeclaredField(this.sizeType).get(null);
		}
		catch(Exception e) {
			Log.error("JavaFx not supported on this platform or size ["+sizeType+"] invalid "+e.getMessage(), e);
			return null;
		}
	}

	public String getSizeType() {
		return this.sizeType;
	}
	
	/**
	 * FRANCE and UK print the A4 paper; the United States, both Canadian locales and es_MX print
	 * Letter.
	 */
	public static void main(String[] args) {
		LocalizedPaperSize paper = new LocalizedPaperSize(Locale.FRANCE);
		System.out.println("France : "+paper.getPaper());
		
		paper = new LocalizedPaperSize(Locale.US);
		System.out.println("USA : "+paper.getPaper());
		
		paper = new LocalizedPaperSize(Locale.CANADA);
		System.out.println("Canada : "+paper.getPaper());
		
		paper = new LocalizedPaperSize(Locale.CANADA_FRENCH);
		System.out.println("Quebec : "+paper.getPaper());
		
		paper = new LocalizedPaperSize(Locale.UK);
		System.out.println("UK : "+paper.getPaper());
		
		paper = new LocalizedPaperSize(new Locale("es", "MX"));
		System.out.println("Mexique : "+paper.getPaper());
	}
}
