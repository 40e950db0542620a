package com.velsalix.app.avm.core;

import com.velsalix.R;

import java.util.Locale;

public enum Errors {

	/**
	 * For this error is required that the user turn the GPS on the device.
	 */
	GPS(401, AVMApplication.getInstance().getString(R.string.msg_attention_header),
			AVMApplication.getInstance().getString(R.string.msg_error_gps)),

	/**
	 * For this error is required that the user turn the connection active from
	 * the device.
	 */
	CONNECTION(402, AVMApplication.getInstance()
			.getString(R.string.msg_attention_header), AVMApplication.getInstance().getString(
			R.string.msg_error_connection)),

	/**
	 * It was used notifies the user that the data that inserted is not valid
	 *
	 */
	VALIDATION_DATA(403, AVMApplication.getInstance().getString(
			R.string.msg_oops_header), AVMApplication.getInstance().getString(R.string.msg_error_validating_data)),

	GENERATE_DATA(404, AVMApplication.getInstance().getString(
			R.string.msg_sorry_header), AVMApplication.getInstance().getString(R.string.msg_error_operation)) {

		@Override
		protected void setMessage(String message) {
			this.message = String.format(message, this.errorCode);
		}

	},

	/**
	 * It represents the error that occurs when a response contains an error
	 * that is not understood by the application.
	 * 
	 */
	RESPONSE(405, AVMApplication.getInstance().getString(R.string.msg_sorry_header),
			AVMApplication.getInstance().getString(R.string.msg_error_operation)) {

		@Override
		protected void setMessage(String message) {
			this.message = String.format(message, this.errorCode);
		}

	},

	/**
	 * It represents the error that occurs when a response from the web service
	 * cannot be interpreted by the application.
	 */
	PARSING_DATA(406, AVMApplication.getInstance()
			.getString(R.string.msg_sorry_header), AVMApplication.getInstance().getString(R.string.msg_error_operation)) {

		@Override
		protected void setMessage(String message) {
			this.message = String.format(message, this.errorCode);
		}

	},

	/**
	 * It represents the error that occurs when an error occurs with the
	 * database.
	 */
	DATABASE(407, AVMApplication.getInstance().getString(R.string.msg_sorry_header),
			AVMApplication.getInstance().getString(R.string.msg_error_operation)) {

		@Override
		protected void setMessage(String message) {
			this.message = String.format(message, this.errorCode);
		}

	},

	/**
	 * It represents the error that occurs when a web service error occurs.
	 * 
	 */
	WEBSERVICE(408, AVMApplication.getInstance()
			.getString(R.string.msg_sorry_header), AVMApplication.getInstance().getString(R.string.msg_error_operation)) {

		@Override
		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public void setMessage(String message) {
			this.message = String.format(message, this.errorCode);
		}

	},

	/**
	 * It was the unspecified error.
	 * 
	 */
	UNKNOWN(409, AVMApplication.getInstance().getString(R.string.msg_sorry_header),
			AVMApplication.getInstance().getString(R.string.msg_error_operation)) {

		@Override
		protected void setMessage(String message) {
			this.message = String.format(message, this.errorCode);
		}

	};

	protected int errorCode;

	/**
	 * Header to error message.
	 * 
	 */
	public String title;

	/**
	 * Error message.
	 */
	public String message;

	/**
	 * Request code when an error occurs, built from the last two digits of the
	 * error code.
	 * 
	 */
	protected String requestCode;

	private Errors(int errorCode, String title, String message) {
		this.errorCode = errorCode;
		setTitle(title);
		setMessage(message);
		String errorCodeText = String.valueOf(errorCode);
		this.requestCode = String.format(Locale.US, "-%s", errorCodeText.substring(errorCodeText.length() - 2));
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getTitle() {
		return title;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

	public String getRequestCode() {
		return requestCode;
	}

}
