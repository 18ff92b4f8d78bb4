/*
 * Holds a family and a style name, an int point size and five boolean flags, and renders them as
 * JSON members or as a line-per-field dump. The constructor takes family, style name and point
 * size first, then bold, italic, underline, strike-out and fixed pitch, following the index values
 * 0 to 7. The fields and both output methods follow declaration order instead, which begins with
 * underline. Enclosing structures wrap toJson's output in braces to form a nested object.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class Font extends QtStructure {

	@QtMatcher(id="ib_underline", index=5)
	private boolean underline;
	@QtMatcher(id="ib_fixed_pitch", index=7)
	private boolean fixed_pitch;
	@QtMatcher(id="ib_strike_out", index=6)
	private boolean strike_out;
	@QtMatcher(id="ib_italic", index=4)
	private boolean italic;
	@QtMatcher(id="is_family", index=0)
	private String family;
	@QtMatcher(id="ib_bold", index=3)
	private boolean bold;
	@QtMatcher(id="is_style_name", index=1)
	private String style_name;
	@QtMatcher(id="ai_point_size", index=2)
	private int point_size;

	/**
	 * Leaves family and style name null, the point size 0 and every flag false.
	 */
	public Font() {}

	public Font(String family, String style_name, int point_size, boolean bold, boolean italic, boolean underline, boolean strike_out, boolean fixed_pitch) {
		this.underline = underline;
		this.fixed_pitch = fixed_pitch;
		this.strike_out = strike_out;
		this.italic = italic;
		this.family = family;
		this.bold = bold;
		this.style_name = style_name;
		this.point_size = point_size;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	public void setFixed_pitch(boolean fixed_pitch) {
		this.fixed_pitch = fixed_pitch;
	}
	public void setStrike_out(boolean strike_out) {
		this.strike_out = strike_out;
	}
	public void setItalic(boolean italic) {
		this.italic = italic;
	}
	public void setFamily(String family) {
		this.family = family;
	}
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	public void setStyle_name(String style_name) {
		this.style_name = style_name;
	}
	public void setPoint_size(int point_size) {
		this.point_size = point_size;
	}

	public boolean getUnderline() {
		return underline;
	}
	public boolean getFixed_pitch() {
		return fixed_pitch;
	}
	public boolean getStrike_out() {
		return strike_out;
	}
	public boolean getItalic() {
		return italic;
	}
	public String getFamily() {
		return family;
	}
	public boolean getBold() {
		return bold;
	}
	public String getStyle_name() {
		return style_name;
	}
	public int getPoint_size() {
		return point_size;
	}

	/**
	 * For family Sans, style Bold, size 12, bold true and the other flags false, the result is
	 * "ib_underline":false,"ib_fixed_pitch":false,"ib_strike_out":false,"ib_italic":false,"is_family":"Sans","ib_bold":true,"is_style_name":"Bold","ai_point_size":12,
	 * with no braces around it.
	 */
	public String toJson() {
		String json_ib_underline = "\"ib_underline\":" + underline;
		String json_ib_fixed_pitch = "\"ib_fixed_pitch\":" + fixed_pitch;
		String json_ib_strike_out = "\"ib_strike_out\":" + strike_out;
		String json_ib_italic = "\"ib_italic\":" + italic;
		String json_is_family = "\"is_family\":\"" + family + "\"";
		String json_ib_bold = "\"ib_bold\":" + bold;
		String json_is_style_name = "\"is_style_name\":\"" + style_name + "\"";
		String json_ai_point_size = "\"ai_point_size\":" + point_size;
		return json_ib_underline+","+json_ib_fixed_pitch+","+json_ib_strike_out+","+json_ib_italic+","+json_is_family+","+json_ib_bold+","+json_is_style_name+","+json_ai_point_size;
	}

	/**
	 * Eight lines, each starting with a newline and a space, in the same order as toJson.
	 */
	@Override
	public String toString() {
		String s_underline = "\n ib_underline : " + underline;
		String s_fixed_pitch = "\n ib_fixed_pitch : " + fixed_pitch;
		String s_strike_out = "\n ib_strike_out : " + strike_out;
		String s_italic = "\n ib_italic : " + italic;
		String s_family = "\n is_family : " + family;
		String s_bold = "\n ib_bold : " + bold;
		String s_style_name = "\n is_style_name : " + style_name;
		String s_point_size = "\n ai_point_size : " + point_size;
		return s_underline+s_fixed_pitch+s_strike_out+s_italic+s_family+s_bold+s_style_name+s_point_size;
	}
}
