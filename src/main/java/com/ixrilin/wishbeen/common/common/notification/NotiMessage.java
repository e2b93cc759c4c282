/*
 * Parses a push payload JSON string into fixed fields and keeps the raw string, which toString
 * returns. Being Serializable lets it travel as an Intent extra.
 */
package com.ixrilin.wishbeen.common.common.notification;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.io.Serializable;

public class NotiMessage implements Serializable {

	private String mMessage;

	private String text;
	private String linkType;
	private String linkKey;
	private String pushImage;
	private int type;
	private int badgeCnt;

	public NotiMessage(String jsonString) {
		JsonNode root = JsonUtils.stringToJsonNode(jsonString);
		mMessage = jsonString;

		// type and text are read with get, which returns null for an absent key, so a payload
		// without them throws a NullPointerException. The other fields use path, which falls back
		// to an empty string or 0.
		type = root.get("type").asInt();
		text = root.get("text").asText();
		pushImage = root.path("pushImage").asText();
		linkKey = root.path("linkKey").asText();
		badgeCnt = root.path("badge").asInt();
		linkType = root.path("linkType").asText();
	}

	public int getBadgeCnt() {
		return badgeCnt;
	}

	public String getLinkKey() {
		return linkKey;
	}

	public String getLinkType() {
		return linkType;
	}

	public String getPushImage() {
		return pushImage;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
