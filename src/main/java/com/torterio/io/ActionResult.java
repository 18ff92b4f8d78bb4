/*
 * Checks a frame from the terminal and holds its parsed tags: the constructor rejects it unless
 * the first tag is CZ and an AE tag is present, and getResult decodes that AE tag.
 */
package com.torterio.io;

import com.torterio.domain.ECR_DEFINE;
import com.torterio.domain.Tag;

import java.util.ArrayList;

public class ActionResult {
	private String frame;
	private ArrayList<Tag> tagsList = new ArrayList<Tag>();
	Tag tagAE;
	
	public ActionResult(String frame) throws Exception{
		this.setFrame(frame);
		tagsList.addAll(Tag.parseFrame(frame));
		// An empty tag list fails here with IndexOutOfBoundsException before the CZ check runs.
		if(tagsList.get(0).getTag() != ECR_DEFINE.ECR_TAG.CZ)
			throw new Exception("Protocol error : CZ tagAE is not at the first possition");
		tagAE = Tag.firstTag(ECR_DEFINE.ECR_TAG.AE, getTagsList());
		if(tagAE == null)
			throw new Exception("Protocol error : mandatory tagAE tagAE is not present");
	}

	public ArrayList<Tag> getTagsList() {
		return tagsList;
	}

	public void setTagsList(ArrayList<Tag> tagsList) {
		this.tagsList = tagsList;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}
	
	public String getResult(){
		return tagAE.deCode();
	}
	
	
}
