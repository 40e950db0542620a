package com.velsalix.app.avm.core;

import android.os.AsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

@SuppressWarnings("unchecked")
public class Operation {

	private AsyncTask<Object, ?, ?> task;

	private Object[] params;

	private final Object context;

	private final Class<? extends AsyncTask<Object, ?, ?>> classTask;

	private final int id;

	public Operation(int id, Object context, Class<? extends AsyncTask<Object, ?, ?>> classTask, Object... params) {
		this.id = id;
		this.context = context;
		this.classTask = classTask;
		fillParams(params);
	}

	// The operation itself is always passed as the first task parameter.
	private void fillParams(Object... params) {
		if (params == null || params.length == 0) {
			this.params = new Object[] { this };
			return;
		}
		this.params = new Object[params.length + 1];
		this.params[0] = this;
		for (int index = 1; index < this.params.length; index++) {
			this.params[index] = params[index - 1];
		}
	}

	public int getId() {
		return id;
	}

	public void execute() {
		try {
			this.task = createTaskInstance(classTask, context);
			this.task.execute(params);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public <T> T createTaskInstance(Class<T> taskClass, Object context) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException,
			InvocationTargetException {
		T taskInstance = null;
		Class<?> outer = Modifier.isStatic(taskClass.getModifiers()) ? null : taskClass.getEnclosingClass();
		if (outer != null) {
			Constructor<T> taskConstructor = taskClass.getConstructor(outer);
			if (taskConstructor != null) {
				taskInstance = taskConstructor.newInstance(context);
			}
		} else {
			taskInstance = taskClass.newInstance();
		}
		return taskInstance;
	}

	public boolean isExecute() {
		return this.task != null;
	}

	public void executed(AsyncTask<Object, ?, ?> task) {
		if (this.task == task) {
			this.task = null;
		}
	}

	public void cancel() {
		if (this.task != null) {
			this.task.cancel(true);
			try {
				classTask.getMethod("onCancelled").invoke(this.task);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			this.task = null;
		}
	}

}
