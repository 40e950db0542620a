/*
 * Creates dialogs through builders and keeps one builder instance per builder class. Each builder
 * is made by reflection with the activity. constructDialog passes the settings to the builder and
 * returns its dialog. showDialog takes the builder class and settings from a constructor object,
 * then hands the built dialog back to that constructor's show method.
 */
package com.velsalix.app.avm.dialogues.director;

import android.app.Activity;

import com.velsalix.app.avm.dialogues.builder.base.DialogBuilder;
import com.velsalix.app.avm.dialogues.constructor.DialogConstructor;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

public class DialogManager {
	public static final String TAG = DialogManager.class.getSimpleName();

	/**
	 * Created on the first constructDialog call; it holds at most one builder per class because
	 * the lookup runs before any creation.
	 */
	private HashSet<DialogBuilder> builders;
	private Activity activity;

	public DialogManager(Activity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	public <S extends BaseDialogSettings, T> T constructDialog(
			Class<? extends DialogBuilder<S, T>> builderClass, S settings) {
		if (builders == null)
			builders = new HashSet<DialogBuilder>();

		DialogBuilder builder = null;
		// Matches only the exact runtime class, so a subclass of builderClass is not reused.
		for (DialogBuilder existing : builders) {
			if (existing.getClass().equals(builderClass))
				builder = existing;
		}

		try {
			if (builder == null) {
				// Takes element 0 of getDeclaredConstructors, so the builder class should declare
				// a single constructor taking an Activity.
				builder = (DialogBuilder) builderClass
						.getDeclaredConstructors()[0].newInstance(activity);
				builders.add(builder);
			}

			return (T) builder.getDialog(settings);

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Reached only when reflective creation fails, so callers then get null instead of a
		// dialog.
		return null;
	}

	public <S extends BaseDialogSettings, T> void showDialog(
			DialogConstructor<S, T> dialogConstructor) {
		dialogConstructor.show(constructDialog(
				dialogConstructor.getDialogBuilderClass(),
				dialogConstructor.constructSettings()));
	}

	/**
	 * A builder created after this call receives a null activity.
	 */
	public void onDestroy() {
		this.activity = null;
	}
}
