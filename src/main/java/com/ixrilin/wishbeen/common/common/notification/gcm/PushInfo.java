/*
 * Holds a user's push settings, filled through setters or from a server JSON node, and turned into
 * JSON by toJson.
 */
package com.ixrilin.wishbeen.common.common.notification.gcm;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

public class PushInfo {
	private static final String PARAM_USER_ID = "userId";
	private static final String PARAM_REGISTRATION_ID = "registrationId";
	private static final String PARAM_IS_ON = "isOn";

	private String userId;
	private String registrationId;
	private boolean isOn;

	public String getRegistrationId() {
		return registrationId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Writes the keys userId, registrationId and isOn, which differ from the user, token and
	 * isReceived keys the JsonNode constructor reads. An empty or null userId is left out.
	 */
	public String toJson() {
		ObjectNode root = JsonUtils.createObjectNode();

		if (!StringUtils.isEmpty(userId)) {
			root.put(PARAM_USER_ID, userId);
		}
		root.put(PARAM_REGISTRATION_ID, registrationId);
		root.put(PARAM_IS_ON, isOn);

		return root.toString();
	}

	public PushInfo() {
	}

	public PushInfo(String jsonString) {
		this(JsonUtils.stringToJsonNode(jsonString));
	}

	public PushInfo(JsonNode root) {
		this.userId = root.path("user").asText();
		this.registrationId = root.path("token").asText();
		// user and token fall back to empty strings when absent. isReceived is read with get, so
		// it must be present or a NullPointerException follows.
		this.isOn = root.get("isReceived").asBoolean();
	}
}
