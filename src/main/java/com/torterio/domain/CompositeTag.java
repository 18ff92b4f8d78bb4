package com.torterio.domain;

import android.util.Log;

import com.torterio.domain.ECR_DEFINE.ECR_TAG;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Composite tag whose own data is always empty; its content is the concatenated frames of the
 * child tags held in zaTags, optionally mirrored into a shared frameTags list.
 */
public class CompositeTag extends Tag {

	private ArrayList<Tag> zaTags = new ArrayList<Tag>();
	private ArrayList<Tag> frameTags;

	/**
	 * Constructor
	 * 
	 * @param eTag TAG description
	 */
	public CompositeTag(ECR_TAG eTag) {
		super(eTag);
		super.setData("");
	}
	
	public CompositeTag(ECR_TAG eTag, ArrayList<Tag> frameTags) {
		super(eTag);
		super.setData("");
		this.frameTags = frameTags;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setData(String data) {
		// Ignores the argument so the composite never carries its own data; the content always
		// comes from the children.
		super.setData("");
	}
	
	/**
	 * Load tags from data
	 * 
	 * @param data Content of over TAGs
	 */
	@Override
	public void loadData(String data) {
		try {
			// Cleared first so a failed parse leaves an empty list rather than stale children.
			clear();

			ArrayList<Tag> tags = parseFrame(data);
			// Adds each parsed child so frameTags is updated with the new children.
			for (Tag tag : tags) {
				addTag(tag);
			}

		} catch (Exception e){
			// Any parse failure is logged and swallowed; the tag keeps an empty child list.
			Log.e("ECR_Tag", e.getMessage(), e);
			e.printStackTrace();
		}
		super.setData("");
	}
	
	/**
	 * Return length of ZA content
	 * 
	 * @return Length
	 */
	@Override
	public String getLength() {
		// Three-digit zero-padded length of the children's frames, e.g. 42 characters gives "042";
		// beyond 999 the result has more than three digits.
		return String.format("%03d", buildContent().length());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param sb Content to update
	 */
	@Override
	public void toHTML(StringBuilder sb) {
		if (isFocused()) {
			sb.append("<span class=\"BORDER_FOCUSED_ZA\">"); 
		} else {
			sb.append("<span class=\"BORDER_ZA\">"); 
		}
		super.toHTML(sb, "", getLength());
	} 
		
	/**
	 * Build string that will appear as ZA content
	 * 
	 * @return String with all ZAx
	 */
	private String buildContent(){
		StringBuilder sb = new StringBuilder();

		ArrayList<Tag> tags = getTags();
		for (Tag tag : tags) {
			tag.toFrame(sb);
		}
		return sb.toString();
    }

	/**
	 * Update stringBuilder by adding all the TAG content
	 * 
	 * @param stringBuilder Content to return
	 */
	@Override
    public void toFrame(StringBuilder stringBuilder) {
		// Writes only the tag name and length, not the children's content.
		stringBuilder.append(getTag().name());
		// A fixed tag writes its declared length instead of the measured content length.
		if (getTag().fix) {
			String formattedLength = String.format("%03d", getTag().length);
			stringBuilder.append(formattedLength);
		} else {
			stringBuilder.append(String.format("%03d", buildContent().length()));
		}
	}
		
	/**
	 * Method to add a new tag to ZA
	 * 
	 * @param tag Tag to add
	 */
	public void addTag(Tag tag) {
		zaTags.add(tag);
		// When a shared frame list was given, children are also added to it so they appear in the
		// enclosing frame.
		if (frameTags != null) {
			frameTags.add(tag);
		}
	}
	
	/**
	 * Method to remove a tag from ZA
	 * 
	 * @param tag Tag to remove
	 */
	public void removeTag(Tag tag) {
		zaTags.remove(tag);
		if (frameTags != null) {
			frameTags.remove(tag);
		}
	}
	
	/**
	 * Return all TAGs contained in ZA
	 * 
	 * @return Tags
	 */
	public ArrayList<Tag> getTags(){
		return zaTags;
	}

	/**
	 * Method used to set the zaTags ArrayList.<br>
	 * It is used to retrieve stored tags.
	 * 
	 * @param tags The ArrayList of Tags to set
	 */
	public void setTags(ArrayList<Tag> tags){
		// The given list is used as is, not copied, so later changes by the caller show up here.
		this.zaTags = tags;
	}
	
	/**
	 * Method to empty the zaTags ArrayList
	 */
	public void clear() {
		if (frameTags != null) {
			// Removes only this composite's children from the shared list before clearing them.
			Iterator<Tag> iterator = zaTags.iterator();
			while (iterator.hasNext()) {
				frameTags.remove(iterator.next());
			}
		}
		zaTags.clear();
	}	
}
