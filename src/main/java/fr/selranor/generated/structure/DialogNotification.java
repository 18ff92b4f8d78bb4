/*
 * Holds fourteen values (seven strings, three booleans, two Font objects, an RGBColor and a
 * Pixmap), each tagged with a QtMatcher id and index, and renders them either as a comma-separated
 * run of JSON members or as a line-per-field dump. The all-argument constructor takes its
 * parameters in ascending index order, from default_font at 0 to cancel_button_text at 13. The
 * fields, toJson and toString all follow declaration order instead, so the two orders must be kept
 * apart when a field is added. toJson emits no outer braces; nested Font, RGBColor and Pixmap
 * values are rendered through their own toJson and wrapped here.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class DialogNotification extends QtStructure {

	/**
	 * The index values across these fourteen fields cover 0 to 13 once each, and the constructor's
	 * parameter list is ordered by them rather than by the declarations below.
	 */
	@QtMatcher(id="ib_is_cancelable", index=1)
	private boolean is_cancelable;
	@QtMatcher(id="is_cancel_button_text", index=13)
	private String cancel_button_text;
	@QtMatcher(id="is_valid_button_text", index=12)
	private String valid_button_text;
	@QtMatcher(id="is_progress_text", index=10)
	private String progress_text;
	@QtMatcher(id="ipix_picture", index=9)
	private Pixmap picture;
	@QtMatcher(id="is_cashregister_name", index=5)
	private String cashregister_name;
	@QtMatcher(id="icol_text_color", index=7)
	private RGBColor text_color;
	@QtMatcher(id="ifont_default_font", index=0)
	private Font default_font;
	@QtMatcher(id="is_title", index=4)
	private String title;
	@QtMatcher(id="is_important_message", index=11)
	private String important_message;
	@QtMatcher(id="ib_is_validable", index=2)
	private boolean is_validable;
	@QtMatcher(id="is_text", index=8)
	private String text;
	@QtMatcher(id="ib_visible", index=3)
	private boolean visible;
	@QtMatcher(id="ifont_text_font", index=6)
	private Font text_font;

	/**
	 * Leaves every string, both fonts, the colour and the picture null and all three booleans
	 * false; toJson then writes null for the four object-valued members.
	 */
	public DialogNotification() {}

	/**
	 * Parameter position equals the field's index (default_font first, cancel_button_text last),
	 * while the body assigns in declaration order. Every field is set, and the object arguments
	 * are stored by reference, so a Font changed later through the caller's reference changes this
	 * object too.
	 */
	public DialogNotification(Font default_font, boolean is_cancelable, boolean is_validable, boolean visible, String title, String cashregister_name, Font text_font, RGBColor text_color, String text, Pixmap picture, String progress_text, String important_message, String valid_button_text, String cancel_button_text) {
		this.is_cancelable = is_cancelable;
		this.cancel_button_text = cancel_button_text;
		this.valid_button_text = valid_button_text;
		this.progress_text = progress_text;
		this.picture = picture;
		this.cashregister_name = cashregister_name;
		this.text_color = text_color;
		this.default_font = default_font;
		this.title = title;
		this.important_message = important_message;
		this.is_validable = is_validable;
		this.text = text;
		this.visible = visible;
		this.text_font = text_font;
	}

	public void setIs_cancelable(boolean is_cancelable) {
		this.is_cancelable = is_cancelable;
	}
	public void setCancel_button_text(String cancel_button_text) {
		this.cancel_button_text = cancel_button_text;
	}
	public void setValid_button_text(String valid_button_text) {
		this.valid_button_text = valid_button_text;
	}
	public void setProgress_text(String progress_text) {
		this.progress_text = progress_text;
	}
	public void setPicture(Pixmap picture) {
		this.picture = picture;
	}
	public void setCashregister_name(String cashregister_name) {
		this.cashregister_name = cashregister_name;
	}
	public void setText_color(RGBColor text_color) {
		this.text_color = text_color;
	}
	public void setDefault_font(Font default_font) {
		this.default_font = default_font;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setImportant_message(String important_message) {
		this.important_message = important_message;
	}
	public void setIs_validable(boolean is_validable) {
		this.is_validable = is_validable;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setText_font(Font text_font) {
		this.text_font = text_font;
	}

	public boolean getIs_cancelable() {
		return is_cancelable;
	}
	public String getCancel_button_text() {
		return cancel_button_text;
	}
	public String getValid_button_text() {
		return valid_button_text;
	}
	public String getProgress_text() {
		return progress_text;
	}
	public Pixmap getPicture() {
		return picture;
	}
	public String getCashregister_name() {
		return cashregister_name;
	}
	public RGBColor getText_color() {
		return text_color;
	}
	public Font getDefault_font() {
		return default_font;
	}
	public String getTitle() {
		return title;
	}
	public String getImportant_message() {
		return important_message;
	}
	public boolean getIs_validable() {
		return is_validable;
	}
	public String getText() {
		return text;
	}
	public boolean getVisible() {
		return visible;
	}
	public Font getText_font() {
		return text_font;
	}

	/**
	 * Returns the members in declaration order, from ib_is_cancelable to ifont_text_font, with no
	 * surrounding braces. Booleans are written bare, so is_cancelable false gives
	 * "ib_is_cancelable":false, and string fields are placed between double quotes as given.
	 */
	public String toJson() {
		String json_ib_is_cancelable = "\"ib_is_cancelable\":" + is_cancelable;
		String json_is_cancel_button_text = "\"is_cancel_button_text\":\"" + cancel_button_text + "\"";
		String json_is_valid_button_text = "\"is_valid_button_text\":\"" + valid_button_text + "\"";
		String json_is_progress_text = "\"is_progress_text\":\"" + progress_text + "\"";
		// Picture, color and fonts are written as objects built from their own toJson.
		String json_ipix_picture = "\"ipix_picture\":" + (picture == null ? "null" : "{" + picture.toJson() + "}");
		String json_is_cashregister_name = "\"is_cashregister_name\":\"" + cashregister_name + "\"";
		// A null colour gives "icol_text_color":null; otherwise the colour's member text is placed
		// inside braces to form a nested object.
		String json_icol_text_color = "\"icol_text_color\":" + (text_color == null ? "null" : "{" + text_color.toJson() + "}");
		String json_ifont_default_font = "\"ifont_default_font\":" + (default_font == null ? "null" : "{" + default_font.toJson() + "}");
		String json_is_title = "\"is_title\":\"" + title + "\"";
		String json_is_important_message = "\"is_important_message\":\"" + important_message + "\"";
		String json_ib_is_validable = "\"ib_is_validable\":" + is_validable;
		String json_is_text = "\"is_text\":\"" + text + "\"";
		String json_ib_visible = "\"ib_visible\":" + visible;
		String json_ifont_text_font = "\"ifont_text_font\":" + (text_font == null ? "null" : "{" + text_font.toJson() + "}");
		// Fourteen pieces joined by thirteen commas; this order, not the index values, decides the
		// order of the members in the text.
		return json_ib_is_cancelable+","+json_is_cancel_button_text+","+json_is_valid_button_text+","+json_is_progress_text+","+json_ipix_picture+","+json_is_cashregister_name+","+json_icol_text_color+","+json_ifont_default_font+","+json_is_title+","+json_is_important_message+","+json_ib_is_validable+","+json_is_text+","+json_ib_visible+","+json_ifont_text_font;
	}

	/**
	 * Each field is prefixed by a newline and a space, so the result starts with a line break, and
	 * nested objects appear through their own toString rather than toJson.
	 */
	@Override
	public String toString() {
		String s_is_cancelable = "\n ib_is_cancelable : " + is_cancelable;
		String s_cancel_button_text = "\n is_cancel_button_text : " + cancel_button_text;
		String s_valid_button_text = "\n is_valid_button_text : " + valid_button_text;
		String s_progress_text = "\n is_progress_text : " + progress_text;
		String s_picture = "\n ipix_picture : " + picture;
		String s_cashregister_name = "\n is_cashregister_name : " + cashregister_name;
		String s_text_color = "\n icol_text_color : " + text_color;
		String s_default_font = "\n ifont_default_font : " + default_font;
		String s_title = "\n is_title : " + title;
		String s_important_message = "\n is_important_message : " + important_message;
		String s_is_validable = "\n ib_is_validable : " + is_validable;
		String s_text = "\n is_text : " + text;
		String s_visible = "\n ib_visible : " + visible;
		String s_text_font = "\n ifont_text_font : " + text_font;
		return s_is_cancelable+s_cancel_button_text+s_valid_button_text+s_progress_text+s_picture+s_cashregister_name+s_text_color+s_default_font+s_title+s_important_message+s_is_validable+s_text+s_visible+s_text_font;
	}
}
