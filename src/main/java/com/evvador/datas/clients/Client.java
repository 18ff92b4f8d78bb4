/*
 * Holds one customer or supplier record with identity, contact, company identifiers, birth date,
 * credit and fidelity figures, and exposes it to Android data binding through BaseObservable. A
 * record is built either from explicit arguments, which trims the text fields, lowercases the
 * mails and derives birth day, month and year from birthDate, or from a server JSONObject that
 * feeds the same constructor and then fills the remaining fields. toJSON writes it back with the
 * same keys, except that the birth date goes out as three numbers. Some setters notify bound
 * views. Helpers build display names, phone lists and the credit check used before a payment.
 */
package com.evvador.datas.clients;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Client extends BaseObservable implements Serializable {
	public static final String TAG = "Client";
	@Expose private long id;
	// Identité
	@Expose private int category, civility;
	/**
	 * Category codes; only CATEGORY_ENTITY is tested in this class, where it switches invoicing
	 * and display names to society.
	 */
	public static int CATEGORY_PERSON = 1;
	public static int CATEGORY_ENTITY = 2;
	/**
	 * Civility codes; 2 is left to the deprecated CIVILITY_MLLE below.
	 */
	public static int CIVILITY_MR = 0, CIVILITY_MS = 1, CIVILITY_NON_BINARY = 3;
	@Deprecated
	public static int CIVILITY_MLLE = 2;
	/**
	 * Marker id; ClientAttributes and ClientAttributesClient use the same value -99 to mean no id.
	 */
	public static long UNDEFINED_ID = -99;
	@Expose private boolean isSupplier;
	@Expose private String firstName, lastName, society;

	// contact
	@Expose private String mail, secondaryMail, mobile, phone, address, postalCode, city;

	@Expose private String reference;
	private Group group;

	@Expose private String description;
	@Expose private float creditAmount;
	@Expose private boolean sendBy;
	@Expose private String siret, tva, naf, birthDate, country;
	/**
	 * Day, month and year are derived from birthDate by buildBirthFields, and 0 means unknown;
	 * archive is copied as an int from JSON and written back unchanged.
	 */
	@Expose private int birthDay, birthMonth, birthYear, archive;
	@Expose private boolean enableMarketing;
	@Expose private long idClientAccount;
	@Expose private String phoneCountry, phone2Country;
	@Expose private float fidelityPoints;

	/**
	 * firstName, lastName, society, mail, secondaryMail, mobile, phone, address, postalCode and
	 * city must be non-null because each is trimmed. reference, description, the identifiers and
	 * birthDate are stored as given and may be null.
	 */
	public Client ( long id, int civility, int category, boolean isSupplier, String firstName, String lastName, String society,
					String mail, String secondaryMail, String mobile, String phone, String address, String postalCode, String city,
					String reference, Group group, String description, String siret, String tva, String naf, String birthDate) {
		this.id = id;
		this.civility = civility;
		this.isSupplier = isSupplier;
		this.category = category;
		this.firstName = firstName.trim();
		this.lastName = lastName.trim();
		this.society = society.trim();
		this.mail = mail.trim().toLowerCase(Locale.getDefault());
		this.secondaryMail = secondaryMail.trim().toLowerCase(Locale.getDefault());
		this.mobile = mobile.trim();
		this.phone = phone.trim();
		this.address = address.trim();
		this.postalCode = postalCode.trim();
		this.city = city.trim();
		this.reference = reference;
		this.group = group;
		this.description = description;

		// Defaults that the JSON constructor overwrites after delegating here.
		this.creditAmount = 0;
		sendBy = false;
		this.siret = siret;
		this.tva = tva;
		this.naf = naf;
		this.birthDate = birthDate;

		this.country = "";
		this.birthDay = 0;
		this.birthMonth = 0;
		this.birthYear = 0;
		this.archive = 0;

		// Runs last so the parsed birth fields replace the zeros set just above.
		buildBirthFields();
	}

	@Bindable
	public float getFidelityPoints() {
		return fidelityPoints;
	}

	public String getFidelityPointsFormatted (Context context) {
		return String.format("%s %s", Tools.roundDecimals(context, fidelityPoints), context.getResources().getString(R.string.fidelity_points_short));
	}

	public void setSiret(String siret) {
		this.siret = siret;
		notifyPropertyChanged(55);
	}

	public void setFidelityPoints(float fidelityPoints) {
		this.fidelityPoints = fidelityPoints;
	}

	public void setMail(String mail) {
		this.mail = mail;
		notifyPropertyChanged(32);
	}

	public void setSecondaryMail(String secondaryMail) {
		this.secondaryMail = secondaryMail;
		notifyPropertyChanged(52);
	}

	public String getPhoneCountry() {
		return phoneCountry;
	}

	public void setPhoneCountry(String phoneCountry) {
		this.phoneCountry = phoneCountry;
	}

	public String getPhone2Country() {
		return phone2Country;
	}

	public void setPhone2Country(String phone2Country) {
		this.phone2Country = phone2Country;
	}

	public void setIdClientAccount(long idClientAccount) {
		this.idClientAccount = idClientAccount;
	}

	@Bindable
	public long getIdClientAccount() {
		return idClientAccount;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Bindable
	public boolean getEnableMarketing() {
		return enableMarketing;
	}

	public void setEnableMarketing(boolean enableMarketing) {
		this.enableMarketing = enableMarketing;
		notifyPropertyChanged(19);
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
		notifyPropertyChanged(23);
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
		notifyPropertyChanged(30);
	}

	public void setCategory(int category) {
		this.category = category;
		notifyPropertyChanged(10);
	}

	@Bindable
	public boolean getSendBy() {
		return sendBy;
	}

	public void setSendBy(boolean sendBy) {
		this.sendBy = sendBy;
		notifyPropertyChanged(53);
	}

	/**
	 * Parses birthDate as yyyy-MM-dd. Calendar.MONTH counts from 0, so 1 is added; e.g.
	 * "1990-03-07" gives day 7, month 3, year 1990. The year is kept only above 1, so the "0000"
	 * placeholder from buildBirthDate leaves birthYear at 0. A null or unparseable date changes
	 * nothing, so values from an earlier date stay.
	 */
	private void buildBirthFields () {
		if (birthDate != null) {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			try {
				calendar.setTime(format.parse(birthDate));
				this.birthDay = calendar.get(Calendar.DAY_OF_MONTH);
				this.birthMonth = calendar.get(Calendar.MONTH) + 1;
				if (calendar.get(Calendar.YEAR) > 1) {
					this.birthYear = calendar.get(Calendar.YEAR);
				}
			} catch (ParseException e) {
				Debug.e(TAG, "ParseException " + e.getMessage());
			}
		}
	}

	// Builds "yyyy-MM-dd" with zero-padded day and month, "0000" when the year is unknown
	public static String buildBirthDate (int dateDay, int dateMonth, int dateYear) {
		// Returns null unless both day and month are positive; e.g. (5, 11, 0) gives "0000-11-05"
		// and (12, 1, 1985) gives "1985-01-12".
		if (dateDay > 0 && dateMonth > 0) {
			String day, month, year;
			String birthDate = "";
			if (dateDay < 10) {
				day = "0" + dateDay;
			} else {
				day = dateDay + "";
			}
			if (dateMonth < 10) {
				month = "0" + dateMonth;
			} else {
				month = dateMonth + "";
			}
			if (dateYear > 0) {
				year = String.valueOf(dateYear);
			} else {
				year = "0000";
			}

			birthDate += year + "-" + month + "-" + day;
			return birthDate;
		}
		return null;
	}

	/**
	 * Any missing key throws JSONException. The server's "phone" goes to mobile and "phone_2" to
	 * phone, and toJSON mirrors this. A null "group" becomes a Group with id 0 instead of a null
	 * group.
	 */
	public Client(JSONObject jsonObject) throws JSONException {
		this(
				jsonObject.getLong("id"),
				jsonObject.getInt("civility"),
				jsonObject.getInt("category"),
				jsonObject.getInt("supplier") == 1,
				jsonObject.getString("firstname"),
				jsonObject.getString("lastname"),
				jsonObject.getString("society"),
				jsonObject.getString("mail"),
				jsonObject.getString("mail_2"),
				jsonObject.getString("phone"),
				jsonObject.getString("phone_2"),
				jsonObject.getString("address"),
				jsonObject.getString("postal"),
				jsonObject.getString("city"),
				jsonObject.getString("reference"),
				jsonObject.isNull("group") ? new Group(0, null) : new Group(jsonObject.getJSONObject("group").getLong("id"), null),
				jsonObject.getString("description"),
				jsonObject.getString("company_identification"),
				jsonObject.getString("tax_identification"),
				jsonObject.getString("activity_identification"),
				jsonObject.getString("birthday")
				);
		// These run after this(...), so they replace the constructor's defaults.
		enableMarketing = (jsonObject.getInt("enable_marketing") == 1);
		sendBy = (jsonObject.getInt("send_by_mail") == 1);

		// credit_amount and fidelity_points arrive as strings; a non-numeric value throws
		// NumberFormatException out of the constructor.
		creditAmount = Float.parseFloat(jsonObject.getString("credit_amount"));
		idClientAccount = jsonObject.isNull("id_client_account") ? 0 : jsonObject.getLong("id_client_account");
		phoneCountry = jsonObject.getString("phone_country");
		phone2Country = jsonObject.getString("phone_2_country");
		fidelityPoints = Float.parseFloat(jsonObject.getString("fidelity_points"));
		archive = jsonObject.getInt("archive");
	}

	public int getArchive() {
		return archive;
	}

	public void setArchive(int archive) {
		this.archive = archive;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public String getBirthDate() {
		return birthDate;
	}

	/**
	 * Re-derives day, month and year from the new string.
	 */
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
		buildBirthFields();
	}

	public String getCountry() {
		return country;
	}

	@Bindable
	public String getSiret() {
		return siret;
	}

	@Bindable
	public String getTva() {
		return tva;
	}

	public void setTva(String tva) {
		this.tva = tva;
		notifyPropertyChanged(58);
	}

	@Bindable
	public String getNaf() {
		return naf;
	}

	public void setNaf(String naf) {
		this.naf = naf;
		notifyPropertyChanged(39);
	}

	@Bindable
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		notifyPropertyChanged(17);
	}

	public long getId() {
		return id;
	}

	public void setId(long newId) {
    	id = newId;
    }

	@Bindable
	public int getCategory() {
		return category;
	}

	/**
	 * True only for a record that has a reference and no first name, last name, society or mobile.
	 * A null field makes the call throw, which is caught and gives false.
	 */
	@Bindable
    public boolean isCashlessClient () {
	    try {
			return !reference.isEmpty() && firstName.isEmpty() && lastName.isEmpty() && society.isEmpty() && mobile.isEmpty();
		} catch (Exception exception) {
			Debug.e(TAG, "Exception " + exception.getMessage());
	    	return false;
		}
    }

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	@Bindable
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
		notifyPropertyChanged(50);
	}

	@Bindable
	public float getCreditAmount() {
		return creditAmount;
	}

	/**
	 * Rounds the credit and appends the currency symbol of the MerchantAccount singleton, with no
	 * space between them.
	 */
	public String getAccountText (Context context) {
		return Tools.roundDecimals(context, creditAmount) + (MerchantAccount.Companion.getInstance()).currency.getSymbol();
	}

	public float getPointValue () {
		return 1;
	}

	/**
	 * With getPointValue fixed at 1, this equals creditAmount; e.g. a credit of 20 gives 20
	 * points.
	 */
	public float getPointsAmount () {
		return creditAmount / getPointValue();
	}

	public void setCreditAmount(float creditAmount) {
		this.creditAmount = creditAmount;
	}

	@Bindable
	public String getSociety() {
		return society;
	}

    public void setSociety(String society) {
    	this.society = society;
		notifyPropertyChanged(56);
    }

	@Bindable
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
		notifyPropertyChanged(36);
	}

	/**
	 * No part is checked for emptiness; e.g. an empty address with "75001" and "Paris" gives ",
	 * 75001 Paris".
	 */
	public String getFullAddress() {
    	return address + ", " + postalCode + " " + city;
	}

	@Bindable
    public String getAddress() {
    	return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Bindable
    public String getPostalCode() {
    	return postalCode;
	}

	@Bindable
    public String getCity() {
    	return city;
	}

	public void setCity(String city) {
		this.city = city;
		notifyPropertyChanged(11);
	}

	@Bindable
	public int getCivility() {
		return civility;
	}

	public void setCivility(int civility) {
		this.civility = civility;
		notifyPropertyChanged(12);
	}

	/**
	 * category and civility are written as strings, and group is written only when set, as an
	 * object holding just its id. The birth date goes out as birth_day, birth_month and birth_year
	 * instead of the "birthday" string the JSON constructor reads. Any JSONException makes the
	 * method return null.
	 */
	public JSONObject toJSON () {
		JSONObject json = new JSONObject();
		try {
			json.put("category", String.valueOf(category));
			json.put("civility", String.valueOf(civility));
			if (group != null) {
				JSONObject groupJSON = new JSONObject();
				groupJSON.put("id", group.getId());
				json.put("group", groupJSON);
			}
			json.put("firstname", firstName);
			json.put("lastname", lastName);
			json.put("society", society);
			json.put("mail", mail);
			json.put("mail_2", secondaryMail);
			json.put("description", description);
			json.put("phone", mobile);
			json.put("phone_country", phoneCountry);
			json.put("phone_2", phone);
			json.put("phone_2_country", phone2Country);
			json.put("reference", reference);
			json.put("address", address);
			json.put("postal", postalCode);
			json.put("city", city);
			json.put("supplier", isSupplier ? 1 : 0);
			json.put("birth_day", birthDay);
			json.put("birth_month", birthMonth);
			json.put("birth_year", birthYear);
			json.put("send_by_mail", sendBy);
			json.put("company_identification", siret);
			json.put("activity_identification", naf);
			json.put("tax_identification", tva);
			json.put("enable_marketing", enableMarketing);
			json.put("id", id);
			json.put("phone", mobile);
			json.put("phone_2", phone);
			json.put("archive", archive);
		} catch (JSONException jsonException) {
			return null;
		}

		return json;
	}

	@Bindable
	public boolean getIsSupplier() {
		return isSupplier;
	}

	public void setIsSupplier(boolean isSupplier) {
		this.isSupplier = isSupplier;
		notifyPropertyChanged(29);
	}

	@Bindable
    public String getFirstName() {
    	return firstName;
	}

	@Bindable
    public String getLastName() {
    	return lastName;
	}

	/**
	 * Skips null or empty numbers and joins mobile then phone with " / "; e.g. mobile "0600" and
	 * phone "" give "0600", and none gives "".
	 */
	@Bindable
	public String getCoordinates () {
		ArrayList<String> listCoordinates = new ArrayList<>();
		if (mobile != null && !mobile.isEmpty()) listCoordinates.add(mobile);
		if (phone != null && !phone.isEmpty()) listCoordinates.add(phone);

		return listCoordinates.isEmpty() ? "": Tools.implode(" / ", listCoordinates);
	}

	/**
	 * Returns the full name (last and first name) of the customer
	 */
    public String getFullName() {
		// Last name first, with empty parts skipped; e.g. "Durand" and "" give "Durand". Both
		// names must be non-null.
		ArrayList<String> names = new ArrayList<>();
		if (!lastName.isEmpty()) names.add(lastName);
		if (!firstName.isEmpty()) names.add(firstName);
    	return Tools.implode(" ", names);
	}

	@Bindable
    public String getMail() {
    	return mail;
	}

	@Bindable
	public String getSecondaryMail() {
		return secondaryMail;
	}

	@Bindable
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		notifyPropertyChanged(44);
	}

	public String getPhones() {
		// Implode phones
		ArrayList<String> phones = new ArrayList<>();
		// Same order as getCoordinates, but mobile and phone must be non-null here.
		if (!mobile.isEmpty()) phones.add(mobile);
		if (!phone.isEmpty()) phones.add(phone);

		return Tools.implode(" / ", phones);
	}

    public void call (Activity activity) {
    	try {
    		// prefer the phone, fall back to mobile
    		String phoneNumber = phone.isEmpty() ? mobile : phone;

			// ACTION_CALL needs the call permission; without it startActivity throws
			// SecurityException, which the catch turns into an alert dialog, as it does when no
			// app handles the intent.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			activity.startActivity(intent);
		} catch (SecurityException | ActivityNotFoundException exception) {
    		new MyAlertDialog(R.string.error, R.string.unavailable_feature, activity, null).show();
		}
    }

	/**
	 * Compare amount + group's credit excess to the credit amount
	 * @param amount to verify
	 * @return true if credit amount is insufficient
	 */
	public boolean isSoldOut (float amount) {
		// A missing group adds no excess. E.g. a credit of 10 and a group excess of 5 give a limit
		// of 15 after Tools.round(..., 2); an amount of 15.5 returns true and 15 returns false.
		float creditExcess = group == null ? 0 : group.getCreditExcess();
		return amount > Tools.round(creditAmount + creditExcess, 2);
	}

	/**
	 * Get (Last name, first name)
	 * or if client is a company -> company name
	 * @return name of client
	 */
	public String getInvoicingName () {
		// trim drops the joining space when one name is empty; e.g. a person with last name
		// "Durand" and no first name gives "Durand".
		return (category == CATEGORY_ENTITY ? ( society ) : ( lastName + " " + firstName )).trim();
	}

	@Override
	public String toString() {
		String name;
		if (category == CATEGORY_ENTITY) {
			name = society;
		} else {
			name = lastName + " " + firstName;
		}
		// Fallback order is name, then mobile, then "N/A"; a name of only spaces counts as empty.
		if (name.trim().isEmpty() && !mobile.isEmpty()) name = mobile;
		if (name.trim().isEmpty()) name = "N/A";

		return name;
	}
}
