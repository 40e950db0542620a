package com.velsalix.app.avm.core;

/**
 * Base of every exception of the library. Each subclass tells the user what happened through a title
 * and a message, and names itself with a request code (used as the tag of the dialog that shows it).
 */
public abstract class BaseException extends Exception {

	/**
	 * Kept fixed so that instances serialized earlier still deserialize while the fields of the
	 * class stay unchanged.
	 */
	private static final long serialVersionUID = 3911234087645410218L;

	/**
	 * Leaves the cause unset, so that it can still be given by {@link #initCause(Throwable)}.
	 */
	public BaseException() {
		super();
	}

	public BaseException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * With only a cause, Exception uses cause.toString() as the detail message, so getMessage() is
	 * not null when the cause is not null.
	 */
	public BaseException(Throwable throwable) {
		super(throwable);
	}

	public BaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * @return title of the dialog shown to the user.
	 */
	public abstract String getTitle();

	/**
	 * @return text shown to the user.
	 */
	public abstract String getUserMessage();

	/**
	 * @return code of the request (tag of the dialog) that shows this exception.
	 */
	public abstract String getRequestCode();

	/**
	 * @return numeric code of the error.
	 */
	public abstract int getErrorCode();
}
