/*
 * Holds one tag of a text frame made of records, each a 2-character name, a 3-digit decimal length
 * and that many data characters, and converts between such frames and lists of tags. parseFrame
 * builds a new list from a frame, updateFrame marks and fills tags already in a list, and toFrame
 * and toHTMLFrame write back only the tags that are mandatory or selected. The per-tag flags
 * selected, focused and error link these paths: parsing sets them, and the writers read them to
 * decide what to emit and which HTML classes to use.
 */
package com.torterio.domain;

import android.util.Log;

import com.torterio.domain.ECR_DEFINE.ECR_TAG;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Tag {

	/**
	 * Static counter that gives each new tag a distinct id; equals and hashCode rely on that id,
	 * so two tags with the same name and data are still different objects in a list or set.
	 */
	private static int ID_CPT = 0;

	/**
	 * Which problem, if any, was found while reading this tag from a frame; toHTML turns each
	 * value into a different border class.
	 */
	public enum ERROR_TYPE {
		NONE, LENGTH_DECLARATION, TAG_UNKNOWN, INCONSISTENT_DATA;
	}

	private String tagName;

	private ECR_TAG tag;

	private Integer id;

	private String data;

	/**
	 * Decides whether a tag that is not mandatory is written by toFrame and toHTMLFrame.
	 */
	private Boolean selected;

	private boolean focused;

	private ERROR_TYPE error;

	/**
	 * Starts from the defaults set by Tag(ECR_TAG), then overrides the name, data, selection and
	 * error with the arguments; the error argument is assigned last, so it replaces the NONE set
	 * just above.
	 */
	public Tag(String tagName, ECR_TAG tag, String data, boolean selected, ERROR_TYPE error) {
		this(tag);
		this.tagName = tagName;
		this.data = "";
		this.selected = false;
		this.focused = false;
		this.error = ERROR_TYPE.NONE;
		setData(data);
		setSelected(selected);
		this.error = error;
	}

	public Tag(ECR_TAG tag, String tagName, String data) {
		this(tag);
		this.tagName = tagName;
		this.data = "";
		this.selected = false;
		this.focused = false;
		this.error = ERROR_TYPE.NONE;
		setData(data);
	}

	public Tag(ECR_TAG tag, String tagName) {
		this(tag);
		this.tagName = tagName;
		this.data = "";
		this.selected = false;
		this.focused = false;
		this.error = ERROR_TYPE.NONE;
	}

	/**
	 * Every other constructor chains here, so each tag gets a name equal to its enum constant and
	 * a fresh id; tag must not be null because its name is logged first.
	 */
	public Tag(ECR_TAG tag) {
		Log.d("ECR_Tag", "New LOG_TAG : " + tag.name() + " mandatory : " + tag.mandatory);
		this.data = "";
		this.selected = false;
		this.focused = false;
		this.error = ERROR_TYPE.NONE;
		this.tag = tag;
		this.tagName = tag.name();
		this.id = ID_CPT++;
	}

	/**
	 * Parse an ECR Frame
	 *
	 * @param frame
	 *            String frame to parse
	 * @return List<Tag> parsing result
	 * @throws Exception
	 */
	public static ArrayList<Tag> parseFrame(String frame) throws Exception {

		Log.i("ECR_Tag", "Parsing : " + frame);

		ArrayList<Tag> result = new ArrayList<Tag>();
		// The loop consumes the frame from the front and cuts off each record once read, so every
		// pass starts at index 0; for "CB00512345" the name is "CB", the length 5 and the data
		// "12345", and the next pass starts after index 10.
		int nextSubStr = 2;
		String tagType = null;
		ECR_TAG tag = ECR_TAG.UNKNOWN;
		int length = 0, nextLength = 0;
		try {
			do {
				// each tag starts with a 2-char name followed by a 3-digit length
				nextSubStr = 2;
				tagType = frame.substring(0, nextSubStr);
				try {
					// A name that is not an enum constant becomes UNKNOWN instead of failing, so
					// parsing goes on using the declared length.
					tag = ECR_TAG.valueOf(tagType);
				} catch (IllegalArgumentException e) {
					tag = ECR_TAG.UNKNOWN;
					Log.e("ECR_Tag", e.getMessage() + frame, e);
				}
				length = Integer.parseInt(frame.substring(nextSubStr, nextSubStr + 3));
				nextLength = nextSubStr + 3;
				// ZA and ZT carry nested tags in their data; the container is added first and its
				// inner tags after it, so the result list is flat, with each container just before
				// its contents.
				if (tag == ECR_TAG.ZA || tag == ECR_TAG.ZT) {
					CompositeTag compositeTag = new CompositeTag(tag);
					compositeTag.setSelected(true);
					result.add(compositeTag);
					Log.w("ECR_Tag", "Invalid fixed leght : " + tag.length + " != read : " + length);
					compositeTag.setError(ERROR_TYPE.LENGTH_DECLARATION);
					nextSubStr = nextLength;
					try {
						compositeTag.loadData(frame.substring(nextSubStr, nextSubStr + length));
						frame = frame.substring(nextSubStr + length);
						result.addAll(compositeTag.getTags());
					} catch (Exception e) {
						Log.e("ECR_Tag", e.getMessage(), e);
						compositeTag.loadData((frame.substring(nextSubStr)));
						compositeTag.setError(ERROR_TYPE.INCONSISTENT_DATA);
						// Rethrown to the outer catch, which wraps it together with the partial
						// result list.
						throw new Exception("Inconsistent data : " + ((Tag) compositeTag).tagName, e.getCause());
					}
				} else {
					Tag newTag = new Tag(tag, tagType);
					newTag.setSelected(true);
					result.add(newTag);

					// Only fixed-length tags are checked, and the data is still read with the
					// declared length, so a mismatch is flagged but does not shift the parse.
					if (tag.fix && length != tag.length) {
						Log.w("ECR_Tag", "Invalid fixed length : " + tag.length + " != read : " + length);
						newTag.setError(ERROR_TYPE.LENGTH_DECLARATION);
					}
					nextSubStr = nextLength + length;
					try {
						// substring throws when the declared length runs past the end of the
						// frame; the tag then keeps whatever data remained, is flagged
						// INCONSISTENT_DATA and parsing stops.
						newTag.loadData(frame.substring(nextLength, nextSubStr));
						frame = frame.substring(nextSubStr);
					} catch (Exception e) {
						Log.e("ECR_Tag", e.getMessage(), e);
						newTag.loadData((frame.substring(nextLength)));
						newTag.setError(ERROR_TYPE.INCONSISTENT_DATA);
						throw new Exception("Inconsistent data : " + newTag.tagName, e.getCause());
					}

				}
			} while (!frame.isEmpty());
		} catch (Exception e) {
			// Callers get the tags read before the failure through getParsedList, together with
			// the name of the record being read.
			throw new TagParseException(result, e, tagType, 0);
		}

		return result;
	}

	/**
	 * Update ECR Tag list with ECR Frame loaded
	 *
	 * @param tagList
	 *            ECR Tag list to update
	 * @param frame
	 *            ECR Frame to load
	 * @throws Exception
	 *             on unknown tag
	 */
	public static void updateFrame(List<Tag> tagList, String frame) throws Exception {
		// Every selection is cleared first, so after the loop only tags present in the frame are
		// selected.
		for (Tag tag : tagList) {
			tag.setSelected(false);
		}
		do {
			int nextSubStr = 2;
			int length = 0;
			String tagType = frame.substring(0, nextSubStr);
			try {
				ECR_TAG tag = ECR_TAG.valueOf(tagType);
				// Only the first tag in the list with this name is updated; later tags with the
				// same name stay unselected.
				Optional<Tag> result = tagList.stream().filter(x -> x.getTag() == tag).findFirst();
				if (result.isPresent()) {
					result.get().setSelected(true);
					// The length is read here for tags found in the list; an unexpected tag reads
					// it in the else branch, so it is skipped whole.
					length = Integer.parseInt(frame.substring(nextSubStr, nextSubStr + 3));
					if (tag.fix && length != tag.length) {
						result.get().setError(ERROR_TYPE.LENGTH_DECLARATION);
					} else {
						// Resetting the error here clears a flag left by an earlier frame once the
						// length matches again.
						result.get().setError(ERROR_TYPE.NONE);
					}
					nextSubStr += 3;
					try {
						result.get().loadData(frame.substring(nextSubStr, nextSubStr + length));
					} catch (Exception e) {

					}
				} else {
					// A known name that is not in the list is only logged; the list is not
					// extended.
					Tag newTag = new Tag(tag, tagType, null);
					Log.w("ECR_Tag", "Unexpected tag : " + newTag.toString());
					length = Integer.parseInt(frame.substring(nextSubStr, nextSubStr + 3));
					nextSubStr += 3;
				}

				// nextSubStr already points past the 5-character header, so adding the length
				// drops the whole record. NumberFormatException from a non-numeric length is a
				// subclass of IllegalArgumentException, so it also lands in the catch below.
				frame = frame.substring(nextSubStr + length);
			} catch (IllegalArgumentException e) {
				Log.e("ECR_Tag", e.getMessage(), e);
				throw new Exception("Unknown ECR tag : " + tagType, e.getCause());
			}
		} while (!frame.isEmpty());
	}

	/**
	 * Generate ECR Frame
	 *
	 * @param ECRtagList
	 *            ECR Tag list to convert
	 * @return ECR Frame
	 */
	public static String toFrame(List<Tag> ECRtagList) {
		StringBuilder sb = new StringBuilder();
		for (Tag ecrTag : ECRtagList) {
			// Mandatory tags are always written, even when unselected; other tags are written only
			// when selected.
			if (ecrTag.isMandatory() || ecrTag.isSelected()) {
				ecrTag.toFrame(sb);
			}
		}
		return sb.toString();
	}

	/**
	 * Generate HTML view of ECR Frame
	 *
	 * @param ECRtagList
	 *            ECR Tag list to convert
	 * @return HTML ECR Frame
	 */
	public static String toHTMLFrame(List<Tag> ECRtagList) {
		// Uses the same selection rule as toFrame, wrapped in a div with class "tags".
		StringBuilder sb = new StringBuilder("<html><div class=\"tags\">");
		for (Tag ecrTag : ECRtagList) {
			if (ecrTag.isMandatory() || ecrTag.isSelected()) {
				ecrTag.toHTML(sb);
			}
		}
		sb.append("</div></html>");
		return sb.toString();
	}

	/**
	 * Find Tag in List
	 *
	 * @param tag
	 *            ECR_TAG to find
	 * @param tagList
	 *            List of ECR Tag
	 * @return Tag searched
	 */
	public static Tag findTag(ECR_TAG tag, List<Tag> tagList) throws NotFoundTagException {
		// Delegates the search, then turns a miss into NotFoundTagException so callers need no
		// null check.
		Tag result = firstTag(tag, tagList);

		if (result == null) {
			Log.e("ECR_Tag", tag.name() + " not found in result list");
			throw new NotFoundTagException(tag);
		}

		return result;
	}

	/**
	 * The first tag of the list with this name, or null when there is none. A plain loop, so it
	 * runs below API 24 too.
	 */
	public static Tag firstTag(ECR_TAG tag, List<Tag> tagList) {
		for (Tag x : tagList) {
			if (x.getTag() == tag) {
				return x;
			}
		}
		return null;
	}

	/**
	 * Format amount
	 *
	 * @param tagList
	 *            List of ECR Tag holding amount and currency
	 * @return Formated amount
	 */
	public static String formatAmount(List<Tag> tagList) {
		try {
			// CB gives the digits and CE the currency; the last two digits go after the point, so
			// "12345" becomes "123.45 " followed by the decoded CE. With two digits or fewer
			// nothing is split, so "5" gives ".5 " plus the currency.
			String amount = findTag(ECR_TAG.CB, tagList).getData();
			String decimal = "";
			if (amount.length() > 2) {
				decimal = amount.substring(0,  amount.length() - 2);
				amount = amount.substring(amount.length() - 2);
			}

			StringBuilder sb = new StringBuilder();

			sb.append(String.format("%s.%s %s", decimal, amount, findTag(ECR_TAG.CE, tagList).deCode()));
			return sb.toString();
		} catch (NotFoundTagException | NumberFormatException e) {
			Log.e("ECR_Tag", e.getMessage(), e);
			// A missing tag gives a string that starts with "-1" followed by the error message,
			// instead of an exception.
			return "-1" + " " + e.getMessage();
		}
	}

	public boolean isMandatory() {
		return tag.mandatory;
	}

	public int getTagLength() {
		return tag.length;
	}

	public ECR_TAG getTag() {
		return tag;
	}

	public void setTag(ECR_TAG tag) {
		this.tag = tag;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Tag [")
				.append(tag != null ? tag.name() + " {" + tag.getDescription() + "}, " : "")
				.append(data != null ? "data=" + tag.decode.decode(data) : "")
				.append("]");
		return sb.toString();
	}

	public void toHTML(StringBuilder sb, String data, String length) {
		// A focused tag is always wrapped in an outer span, with NONE mapped to BORDER_FOCUSED, so
		// the closing span below is written unconditionally.
		if (this.focused) {
			switch (this.error) {
			case LENGTH_DECLARATION:
				sb.append("<span class=\"BORDER_ERROR_LG\">");
				break;
			case TAG_UNKNOWN:
				sb.append("<span class=\"BORDER_ERROR_TAG_UNKNOWN\">");
				break;
			case INCONSISTENT_DATA:
				sb.append("<span class=\"BORDER_ERROR\">");
				break;
			case NONE:
				sb.append("<span class=\"BORDER_FOCUSED\">");
				break;
			default:
				break;
			}

			sb.append("<span class=\"ETAG_FOCUSED\">" + this.tagName + "</span>")
					.append("<span class=\"LG_FOCUSED\">" + length + "</span>");
			// Spaces become &nbsp; because HTML would otherwise collapse runs of blanks in the
			// data.
			sb.append("<span class=\"DATA_FOCUSED\">" + data.replaceAll(" ", "&nbsp;") + "</span>");

			sb.append("</span>");
		} else {
			// An unfocused tag gets an outer span only when it has an error; the closing tag below
			// uses the same test, so the spans stay balanced.
			switch (this.error) {
			case LENGTH_DECLARATION:
				sb.append("<span class=\"BORDER_ERROR_LG\">");
				break;
			case TAG_UNKNOWN:
				sb.append("<span class=\"BORDER_ERROR_TAG_UNKNOWN\">");
				break;
			case INCONSISTENT_DATA:
				sb.append("<span class=\"BORDER_ERROR\">");
				break;
			case NONE:
				break;
			default:
				break;
			}

			sb.append("<span class=\"ETAG\">" + this.tagName + "</span>")
					.append("<span class=\"LG\">" + length + "</span>");
			sb.append("<span class=\"DATA\">" + data.replaceAll(" ", "&nbsp;") + "</span>");

			if (this.error != ERROR_TYPE.NONE) {
				sb.append("</span>");
			}
		}
	}

	public void toHTML(StringBuilder sb) {
		toHTML(sb, this.getData(), this.getLength());
	}

	public String deCode() {
		return this.tag.decode.decode(data);
	}

	public void toFrame(StringBuilder sb) {
		sb.append(this.tag.name());
		if (this.tag.fix) {
			// A fixed-length tag declares tag.length whatever its data length, while a variable
			// tag declares its actual length; data "ABC" in a variable tag named XX gives
			// "XX003ABC".
			sb.append(String.format("%03d", this.tag.length));
		} else {
			sb.append(String.format("%03d", this.getData().length()));
		}
		sb.append(this.getData());

	}

	public String getLength() {
		// Uses the same length rule as toFrame, for the HTML view.
		return this.tag.fix ? String.format("%03d", this.tag.length) : String.format("%03d", this.getData().length());
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Non-empty data selects the tag; null or empty data deselects it and stores "", so later
	 * length and HTML calls never see null.
	 */
	public void updateData(String data) {
		if (data != null && !data.isEmpty()) {
			this.data = data;
			this.setSelected(true);
		} else {
			this.setSelected(false);
			this.data = "";
		}
	}

	/**
	 * parseFrame and updateFrame store the data they read through this method; here it only calls
	 * setData.
	 */
	public void loadData(String data) {
		setData(data);
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the same two fields as equals, id and tag, so equal tags get equal hashes.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Tag other = (Tag) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (tag != other.tag)
			return false;
		return true;
	}

	public ERROR_TYPE getError() {
		return error;
	}

	public void setError(ERROR_TYPE error) {
		this.error = error;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
