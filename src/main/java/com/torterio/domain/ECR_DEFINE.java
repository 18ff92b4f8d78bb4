/*
 * Defines the Concert ECR tag catalogue and the code tables that turn raw field values into French
 * labels. Each ECR_TAG constant carries a length, whether that length is fixed, a description, a
 * mandatory flag and an ECRDecode. Most decoders either return the value unchanged or look it up
 * through decodeMap in one of the ECR_ACTION tables. decodeMap and decodeDate are static helpers
 * whose only shared state is the END_VALIDITY_IN_FORMAT parser.
 */
package com.torterio.domain;

import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Protocol definition for Concert ECR
 */
public class ECR_DEFINE {

	/**
	 * Each constant is built by one of five constructors. Those without an ECRDecode argument get
	 * an identity decoder, and those without a fix argument are fixed-length. CompositeTag.toFrame
	 * writes a fixed tag's length as three zero-padded digits, so every length here fits: AK at
	 * 900 becomes "900" and AD at 35 becomes "035".
	 */
	public static enum ECR_TAG {
		/**
		 * UNKNOWN is the only constant whose decoder returns null instead of a string; its
		 * constructor gives it length 999 and variable length.
		 */
		UNKNOWN("Tag inconnu", s -> null), 
		AA(19,false,"PAN", false), 
		AC(10,false,"Numéro d’autorisation", false),
		AD(35,"Piste CMC7", false), 
		/**
		 * AE decodes through the status table: "10" gives "Opération effectuée", while an unlisted
		 * code such as "99" comes back as "99" through decodeMap's fallback.
		 */
		AE(2,"Statut de l’action effectuée sur le TPE", true, s -> ECR_DEFINE.decodeMap(ECR_ACTION.ECR_ACTION_STATUS_AE.getList(), s)),
		/**
		 * This explicit decoder returns its input unchanged, the same result as the default
		 * decoder the four-argument constructors install.
		 */
		AF(50, false, "Complément Statut de l’action", false, s -> s),
		AG(4,"Réponse FNCI", false), 
		AH(6,"Réponse Garantisseur", false),
		AI(32,false,"AID", false),
		AJ(2,"Résultat Saisie", false, s -> ECR_DEFINE.decodeMap(ECR_ACTION.ECR_YES_NO.getList(), s)),
		/**
		 * This anonymous class behaves like the lambdas around it: it looks the value up in the
		 * response-delay table, so "1" gives "Réponse immédiate".
		 */
		BA(1,"Délai de Réponse", false, new ECRDecode() {
			@Override
			public String decode(String s) {
				return ECR_DEFINE.decodeMap(ECR_ACTION.ECR_REPONCE_DELAY_BA.getList(), s); 
			}
		}),
		BB(1,"Type Autorisation", false, s -> ECR_DEFINE.decodeMap(ECR_ACTION.ECR_AUTO_MODE_BB.getList(), s)),
		BC(16,false,"Affichage Message",true), 
		BD(3,"Temps d’attente de la saisie sur le terminal", true),
		BE(1,"Sélection Cible", false, s -> ECR_DEFINE.decodeMap(ECR_ACTION.ECR_TARGET_BE.getList(), s)),
		BF(1,"Acceptation paiement partiel",false, s -> ECR_DEFINE.decodeMap(ECR_ACTION.ECR_PARTIAL_PAYMENT_ACCEPTANCE_BF.getList(), s)),
		CA(2,"N° de la caisse",true), 
		CB(12,false,"Montant",true),
		CC(3,"Sélection Application",false,s->ECR_DEFINE.decodeMap(ECR_ACTION.ECR_APPLICATIONS_CC.getList(),s)),
		CD(1,"Type d’ACTION",true,s->ECR_DEFINE.decodeMap(ECR_ACTION.ECR_TRANSACTION_TYPE_CD.getList(),s)), 
		CE(3,"Code Devise",true,s->ECR_DEFINE.decodeMap(ECR_ACTION.ECR_CURRENCY_CE.getList(),s)), 
		CF(99, false, "Champ Privatif", false), 
		CG(10, false, "Numero contrat commercant", false),
		CH(12, false, "Numero de reference", false), 
		CI(1, "Mode de lecture", false, s -> ECR_DEFINE.decodeMap(ECR_ACTION.ECR_READ_MODE_CI.getList(), s)), 
		CJ(12, "Identifiant Protocole Concert", true),
		CZ(4,"Version Protocole", true), 
		ZA(200, false, "Affichage", true),
		AK(900,false,"Données de ticket", false),
		/**
		 * The CK decoder looks up only the character at index 1, so any value whose second
		 * character is "1" reads "Ticket Commerçant" whatever its other characters are.
		 */
		CK(3,true,"Gestion de ticket", false, s -> ECR_DEFINE.decodeMap(ECR_ACTION.ECR_MANAGE_TICKET_TYPE_CK.getList(), s.substring(1,2))), 
		BH(20, false, "Numéro téléphone mobile client", false), 
		BI(99, false, "Adresse courriel Client", false), 
		ZT(999, false, "Tag Ticket", false)
		
		;

		/**
		 * This is the exact length when fix is true and the maximum otherwise;
		 * CompositeTag.toFrame emits it only for fixed tags.
		 */
		int length;

		/**
		 * The constructors without a fix argument set this to true.
		 */
		boolean fix;

		/**
		 * Every constructor assigns this explicitly, so the false initializer is only a starting
		 * value.
		 */
		boolean mandatory = false;
		
		/**
		 * Every constructor assigns this, so it is never left null, although UNKNOWN's decoder
		 * itself yields null.
		 */
		protected ECRDecode decode;
		
		private String description;

		/**
		 * Only UNKNOWN uses this form, which supplies the length and fix flag itself.
		 */
		ECR_TAG(String description, ECRDecode decode) {
			this.description = description;
			this.decode = decode;
			this.length = 999;
			this.fix = false;
			this.mandatory = false;
		}

		/**
		 * Variable- or fixed-length tag chosen by the caller, with an identity decoder.
		 */
		ECR_TAG(int length, boolean fix, String description, boolean mandatory) {
			this.length = length;
			this.fix = fix;
			this.setDescription(description);
			this.mandatory = mandatory;
			decode = new ECRDecode() {
				@Override
				public String decode(String s) {
					return s;
				}
			};
		}
		
		/**
		 * Fixed-length tag with an identity decoder; fix is forced to true.
		 */
		ECR_TAG(int length, String description, boolean mandatory) {
			this.length = length;
			this.fix = true;
			this.mandatory = mandatory;
			this.setDescription(description);
			decode = new ECRDecode() {
				@Override
				public String decode(String s) {
					return s;
				}
			};
		}
		
		/**
		 * Full form, where the caller picks both the fix flag and the decoder.
		 */
		ECR_TAG(int length, boolean fix, String description, boolean mandatory, ECRDecode decode) {
			this.length = length;
			this.fix = fix;
			this.mandatory = mandatory;
			this.setDescription(description);
			this.decode = decode;
		}
			
		/**
		 * Fixed-length tag with a caller-supplied decoder, typically a decodeMap lookup.
		 */
		ECR_TAG(int length, String description, boolean mandatory, ECRDecode decode) {
			this.length = length;
			this.fix = true;
			this.mandatory = mandatory;
			this.setDescription(description);
			this.decode = decode;
		}

		public String getDescription() {
			return description;
		}

		private void setDescription(String description) {
			this.description = description;
		}
	}

	/**
	 * Each constant holds a code-to-label map built from pairs, where element 0 is the code and
	 * element 1 the label. A repeated code keeps the later label, because HashMap.put replaces the
	 * earlier one.
	 */
	public enum ECR_ACTION {
		ECR_ACTION_STATUS_AE(new String[] { "01", "Opération non effectuée" }, new String[] { "10", "Opération effectuée" }, new String[] { "11", "Requête prise en compte" }),

		ECR_ACTION_STATUS_CPT_AF(new String[] { "00", "Inconnu" }, new String[] { "01", "Transaction autorisé" }, new String[] { "02", "Appel Phonie" }, new String[] { "03", "Forçage" },
				new String[] { "04", "Refusée" }, new String[] { "05", "Interdite" }, new String[] { "06", "Abandon" }, new String[] { "07", "Non aboutie" },
				new String[] { "08", "Opération non effectuée Time-out saisie (1)" }, new String[] { "09", "Opération non effectuée erreur format message" },
				new String[] { "10", "Opération non effectuée erreur sélection(2)" }, new String[] { "11", "Opération non effectuée Abandon Opérateur(3)" },
				new String[] { "12", "Opération non effectuée type d’action demandé inconnu" }, new String[] { "13", "Devise non supportée" }),

		ECR_APPLICATIONS_CC(new String[] { "000", "Indifférent" }, new String[] { "001", "Bancaire" }, new String[] { "002", "American Express" }, new String[] { "003", "Aurore" },
				new String[] { "004", "Cetelem / Pass" }, new String[] { "005", "Cofinoga" }, new String[] { "006", "Diner’s Club" }, new String[] { "007", "Pass" },
				new String[] { "008", "Franfinance" }, new String[] { "009", "J.C.B" }, new String[] { "00A", "Accord" }, new String[] { "00C", "Chèque" }, new String[] { "00F", "Finaref" },
				new String[] { "00M", "Modeus" }, new String[] { "00O", "Monéo" }, new String[] { "00P", "Carte Pinault Printemps Redoute" }, new String[] { "00X", "Mondex" }),

		ECR_AUTO_MODE_BB(new String[] { "0", "Carte defaut, Cheque pas de controle" }, new String[] { "1", "Forcage autorisation carte, Cheque FNCI" },
				new String[] { "2", "Forcage autorisation carte, Cheque garantie" }),

		/**
		 * Passing a two-dimensional array directly is accepted as the varargs array, giving the
		 * single pair "978" to "Euro".
		 */
		ECR_CURRENCY_CE(new String[][] { { "978", "Euro" } }),

		ECR_MANAGE_TICKET_TYPE_CK(new String[] { "0", "Ticket client" }, new String[] { "1", "Ticket Commerçant" }, new String[] { "2", "Tickets Client et Commerçant" }),

		ECR_MANAGE_TICKET_FORMAT_CK(new String[] { "0", "ASCII B64" }, new String[] { "1", "HTML B64" }),

		ECR_MANAGE_TICKET_CK(new String[] { "0", "Gestion de ticket non supportée" }, new String[] { "1", "Gestion de ticket supportée" }),

		ECR_PARTIAL_PAYMENT_ACCEPTANCE_BF(new String[] { "0", "Paiement partiel refusé" }, new String[] { "1", "Paiement partiel accepté" }),

		ECR_READ_MODE_CI(new String[] { "0", "Indifférent" }, new String[] { "1", "Contact" }, new String[] { "2", "Contactless" }, new String[] { "3", "Piste" }, new String[] { "4", "Saisie manuelle" }),

		ECR_TARGET_BE(new String[] { "0", "Terminal" }, new String[] { "1", "PinPad" }),

		ECR_REPONCE_DELAY_BA(new String[] { "0", "Réponse en fin de transaction" }, new String[] { "1", "Réponse immédiate" }, new String[] { "2", "Pas de réponse" }),

		ECR_YES_NO(new String[] { "00", "Non (00)" }, new String[] { "01", "Oui (01)" }),

		ECR_TRANSACTION_TYPE_CD(new String[] { "0", "Débit" }, new String[] { "1", "Crédit" }, new String[] { "2", "Annulation" }, new String[] { "3", "Duplicata" }, new String[] { "4", "PréAuto" },
				new String[] { "5", "Valid PréAuto" }, new String[] { "6", "Annul PréAuto" }, new String[] { "A", "Activation de l'application" }, new String[] { "B", "Télécollecte" },
				new String[] { "C", "Affichage d’un menu" }, new String[] { "D", "Affichage d’une question" }, new String[] { "I", "Identification" })
		;

		/**
		 * Filled once in the constructor; getList returns this same map, so every caller shares
		 * it.
		 */
		private Map<String, String> list = new HashMap<String, String>();

		ECR_ACTION(String[]... mapping) {
			for (String[] map : mapping) {
				list.put(map[0], map[1]);
			}
		}

		public Map<String, String> getList() {
			return list;
		}
	}

	/** version of protocol for Ethernet */
	public final static String PROTOCOL_ETH = "0300";
	
	/** version of protocol for TICKET device */
	public final static String PROTOCOL_TICKET = "0301";
	
	/** Expected format for card end of validity */
	public static final SimpleDateFormat END_VALIDITY_IN_FORMAT = new SimpleDateFormat("yyMM", Locale.FRENCH);
	
	/** default CZ TAG */
	public static final Tag VERSION_PROTOCOL = new Tag(ECR_TAG.CZ, "CZ", ECR_DEFINE.PROTOCOL_ETH);

	/**
	 * Generic method to decode information in a Map
	 * @param mapping Mapping to use
	 * @param toDecode Code to decode
	 * @return decoded information or code if no info is present in map
	 */
	public static String decodeMap(Map<String, String> mapping, String toDecode) {
		// Starts from the raw code, so an unmatched value is returned as it is; a null code
		// matches no key here and comes back null.
		String decoded = toDecode;
		if (mapping.containsKey(toDecode)) {
			decoded = mapping.get(toDecode);
		}
		return decoded;
	}

    /**
     * Convert Date to LocalDate
     * @param dateToConvert Date to convert
     * @return converted LocalDate
     */
    private static LocalDate convertToLocalDateViaInstant(Date dateToConvert) {
        // Converts using the device's default time zone, so the parsed local midnight stays on the
        // same calendar day.
        return dateToConvert.toInstant()
          .atZone(ZoneId.systemDefault())
          .toLocalDate();
    }

    /**
     * Decode a card end of validity date to the last day of its month
     * @param toDecode Value to decode
     * @return Decoded date or message if exception occurred
     */
	public static String decodeDate(String toDecode) {
		String decoded = "";
		// The java.time types need API level 26, so on older devices the method returns the empty
		// string it started with.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				// Parsing "yyMM" yields the first day of that month, which is then moved to the
				// month's last day.
				LocalDate date = convertToLocalDateViaInstant(ECR_DEFINE.END_VALIDITY_IN_FORMAT.parse(toDecode));
				DateTimeFormatter formater = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.FRENCH);
				// Month length depends on the leap-year flag: February gives day 29 in a leap year
				// and 28 otherwise, and a 30-day month gives 30.
				decoded = formater.format(date.withDayOfMonth(date.getMonth().length(date.isLeapYear())));
			} catch (ParseException e) {
				// A value that does not match yyMM is reported through the parser's message rather
				// than thrown to the caller.
				decoded = e.getMessage();
			}
		}
		return decoded;

	}
}
