package com.velsalix.app.avm.core;

import java.io.Serializable;

public class TaskResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T result;

	private BaseException baseException;

	public TaskResult(T result) {
		this.result = result;
	}

	public TaskResult(BaseException baseException) {
		this.baseException = baseException;
	}

	public BaseException getException() {
		return baseException;
	}

	public T getResult() {
		return result;
	}
}
