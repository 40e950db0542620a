package com.velsalix.app.avm.webservice;

/**
 * Content types of the data sent to a web service.
 */
public enum MimeType {

	json("application/json");

	private final String type;

	MimeType(String type) {
		this.type = type;
	}

	/**
	 * The content type string, for example application/json.
	 */
	public String getType() {
		return type;
	}
}
