package com.torterio.domain;

/**
 * Exception used for TAG processing
 */
public class NotFoundTagException extends Exception {

	/** Serial default Version ID */
	private static final long serialVersionUID = -4545006185558063472L;

	/** Tag which caused exception */
	private ECR_DEFINE.ECR_TAG eTag;
	
	/**
	 * Constructor
	 * 
	 * @param tag Tag which caused exception
	 */
	public NotFoundTagException(ECR_DEFINE.ECR_TAG tag) {
		// The message holds the tag name, e.g. "Tag not found : CB".
		super("Tag not found : " + tag.name());
		// The tag is kept so callers can find out which tag was missing without parsing the
		// message.
		eTag = tag;
	}

	/**
	 * Return Tag which caused exception
	 * @return the eTag
	 */
	public ECR_DEFINE.ECR_TAG geteTag() {
		return eTag;
	}

	/**
	 * @param eTag the eTag to set
	 */
	public void seteTag(ECR_DEFINE.ECR_TAG eTag) {
		this.eTag = eTag;
	}

}
