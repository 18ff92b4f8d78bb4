/*
 * Wraps a ZT composite tag as a ticket: it keeps the CK tag and decodes the Base64 data of the AK
 * tag into display text, turning newlines into HTML line breaks.
 */
package com.torterio.domain;

import android.util.Base64;

import com.torterio.domain.ECR_DEFINE.ECR_TAG;

import java.nio.charset.Charset;

public class TicketTag {
	private Tag tagCK;
	private String data;

	public TicketTag(CompositeTag compositeTag) throws Exception {
		super();
		if (compositeTag.getTag() != ECR_TAG.ZT) {
			throw new Exception("Incompatible type, only ZT tag is accepted");
		}
		// CK must be set before setData runs, because setData reads the CK data.
		this.tagCK = Tag.findTag(ECR_TAG.CK, compositeTag.getTags());
		this.setData(Tag.findTag(ECR_TAG.AK, compositeTag.getTags()).getData());
	}

	public Tag getTagCK() {
		return tagCK;
	}

	public void setTagCK(Tag tagCK) {
		this.tagCK = tagCK;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		StringBuilder sb = new StringBuilder();
		// When the third character of the CK data is "0", the decoded text is wrapped in html and
		// body tags; CK data shorter than three characters makes substring throw.
		if (this.tagCK.getData().substring(2, 3).matches("0")) {
			sb.append("<html><body>");
		}
		// Decoding the bytes as ISO-8859-1 maps each byte to exactly one character.
		sb.append(new String(Base64.decode(data.getBytes(), Base64.DEFAULT), Charset.forName("ISO-8859-1")).replaceAll("\n", "</br>"));
		if (this.tagCK.getData().substring(2, 3).matches("0")) {
			sb.append("</body></html>");
		}
		this.data = sb.toString();
	}

}
