package com.velsalix.app.avm.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.builder.fragment.InfoDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.ProgressDialog;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.dialogues.director.DialogManager;
import com.velsalix.app.avm.dialogues.tools.SoftKeyboardControl;
import com.velsalix.app.avm.utils.Utils;

/**
 * Base for action-bar screens. It provides fragment navigation helpers and returns results between
 * fragments through replaceFragmentForResult. It also adds slide animations to every activity
 * start and finish, and shows the exit confirmation dialog.
 */
public abstract class BaseActionBarActivity extends SplashActionBarActivity implements HandlerDialogResult {

	private static final String TAG = "com.velsalix.app.avm.ui.BaseActionBarActivity";

	private static final String REQUEST_CODE_DIALOG_INFO_EXIT = "request_code_dialog_info_exit";

	/**
	 * Built in the field initializer, so it already holds this activity before onCreate() runs.
	 */
	protected final DialogManager dialogManager = new DialogManager(this);
	
	private ProgressDialog progressDialog;
	/**
	 * replaceFragmentForResult writes these keys into a fragment's arguments, and
	 * BaseActionBarFragment.onCreate reads them back. They start with this class's TAG, so they
	 * differ from the keys of BaseActivity.
	 */
	static final String KEY_FRAGMENT_CONTAINER_ID = TAG + ".key_fragment_container_id";
	static final String KEY_FRAGMENT_REQUEST_CODE = TAG + ".key_fragment_request_code";

	private static final String KEY_ROTATE = TAG + ".key_rotate";

	private int currentOrientation;
	private boolean isRotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isRotate compares this orientation with the one saved before recreation. For example,
		// saved landscape and now portrait gives true. A first launch has no saved state, so
		// isRotate stays false.
		currentOrientation = getResources().getConfiguration().orientation;
		if (savedInstanceState != null) {
			int savedOrientation = savedInstanceState.getInt(KEY_ROTATE);
			isRotate = savedOrientation != currentOrientation;
		}
		progressDialog = new ProgressDialog(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the next onCreate can tell a rotation from a recreation in the same
		// orientation.
		outState.putInt(KEY_ROTATE, currentOrientation);
	}

	/**
	 * Метод добавляет вкладку на панель TabWidget.
	 * 
	 * @param host - FragmentTabHost к которому добавится новая вкладка.
	 * @param fragmentClass - Контент, тот который будет показываться в этой вкладке. 
	 * @param tagId - Идентификатор вкладки.
	 * @param iconId - Идентификатор иконки для вкладки, которая будет установлена по умолчанию.
	 */
	protected void addTab(FragmentTabHost host, Class<?> fragmentClass, String tagId, int iconId) {
		addTab(host, fragmentClass, tagId, iconId, null);
	}
	
	/**
	 * Метод добавляет вкладку на панель TabWidget.
	 * 
	 * @param host - FragmentTabHost к которому добавится новая вкладка.
	 * @param fragmentClass - Контент, тот который будет показываться в этой вкладке. 
	 * @param tagId - Идентификатор вкладки.
	 * @param iconId - Идентификатор иконки для вкладки, которая будет установлена по умолчанию.
	 * @param bundle - Данные, которые будут переданы во фрагмент, который запускается.
	 */
	protected void addTab(FragmentTabHost host, Class<?> fragmentClass, String tagId, int iconId, Bundle bundle) {
		// The indicator has no label, only the icon. getDrawable throws
		// Resources.NotFoundException for an id that is not a drawable.
		TabSpec tab = host.newTabSpec(tagId);
		Drawable draw = getResources().getDrawable(iconId);
		tab.setIndicator(null, draw);
		host.addTab(tab, fragmentClass, bundle);
	}
	
	/**
	 * Метод добавляет вкладку на панель TabWidget.
	 * 
	 * @param host - FragmentTabHost к которому добавится новая вкладка.
	 * @param fragmentClass - Контент, тот который будет показываться в этой вкладке. 
	 * @param tagId - Идентификатор вкладки.
	 * @param customView - Представление определяющее внешний вид и состояния вкладки.
	 * @param bundle - Данные, которые будут переданы во фрагмент, который запускается.
	 */
	protected void addTab(FragmentTabHost host, Class<?> fragmentClass, String tagId, View customView, Bundle bundle) {
		TabSpec tab = host.newTabSpec(tagId);
		tab.setIndicator(customView);
		host.addTab(tab, fragmentClass, bundle);
	}
	
	protected void changeTabs(TabWidget widget, int resId) {
		// Only tabs already in the widget get the background. Tabs added later need another call.
		for (int index = 0; index < widget.getChildCount(); ++index) {
			View view = widget.getChildAt(index);
			view.setBackgroundResource(resId);
		}
	}

	public int getCurrentOrientation() {
		return currentOrientation;
	}

	public boolean isRotate() {
		return isRotate;
	}

	/**
	 * Метод закрывает все Activity и запускает указанное.
	 * 
	 * @param intent
	 */
	protected void goActivityClearBackStack(Intent intent) {
		closeAllActivities();
		startActivity(intent);
	}

	/*
	 * повесил анимацию на все Activity, применяемая при стандартном запуске
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition takes effect only when called right after startActivity or
		// finish. That is why every start and finish override calls it straight after super.
		overridePendingTransition(R.animator.animation_activity_right_move_enter, R.animator.animation_activity_right_move_exit);
	}

	/**
	 * Метод добавления фрагмента в Activity.
	 * 
	 * @param containerId - Идентификатор контейнера в котором будет показана View фрагмента.
	 * @param f - Экземпляр класса Fragment для отображения.
	 * @param tag - Идентификатор фрагмента
	 * @param addToBackStack - Если true, фрагмент будет помещен в BackStack.
	 */
	protected void replaceFragment(int containerId, Fragment f, String tag, boolean addToBackStack) {
		replaceFragment(containerId, f, tag, null, addToBackStack);
	}

	/**
	 * Метод добавления фрагмента в Activity.
	 * 
	 * @param containerId - Идентификатор контейнера в котором будет показана View фрагмента.
	 * @param f - Экземпляр класса Fragment для отображения.
	 * @param tag - Идентификатор фрагмента
	 * @param args - Bundle с данными, которые будут переданы Fragment.
	 * @param addToBackStack - Если true, фрагмент будет помещен в BackStack.
	 */
	protected void replaceFragment(int containerId, Fragment f, String tag, Bundle args, boolean addToBackStack) {
		// Checked before any other work, so a null argument leaves the keyboard and the fragments
		// unchanged.
		if (f == null || tag == null) {
			throw new NullPointerException("Params: fragment or tag, can not be null. Method: replaceFragment().");
		}

		SoftKeyboardControl.hide(this, 0);

		// With null args the fragment keeps whatever arguments it already had.
		if (args != null) {
			f.setArguments(args);
		}

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(containerId, f, tag);
		if (addToBackStack) {
			// The tag also serves as the back stack entry name.
			transaction.addToBackStack(tag);
		}
		// commit() throws IllegalStateException once the activity state is saved, so call this
		// only before onSaveInstanceState.
		transaction.commit();
	}

	/**
	 * Метод добавления фрагмента с возвратом результата в Activity.
	 * 
	 * @param containerId - Идентификатор контейнера в котором будет показана View фрагмента.
	 * @param f - Экземпляр класса Fragment для отображения.
	 * @param tag - Идентификатор фрагмента
	 * @param requestCode - Идентификатор запроса.
	 */
	protected void replaceFragmentForResult(int containerId, Fragment f, String tag, String requestCode) {
		replaceFragmentForResult(containerId, f, tag, null, requestCode);
	}

	/**
	 * Метод добавления фрагмента с возвратом результата в Activity.
	 * 
	 * @param containerId - Идентификатор контейнера в котором будет показана View фрагмента.
	 * @param f - Экземпляр класса Fragment для отображения.
	 * @param tag - Идентификатор фрагмента
	 * @param args - Bundle с данными, которые будут переданы Fragment.
	 * @param requestCode - Идентификатор запроса.
	 */
	protected void replaceFragmentForResult(int containerId, Fragment f, String tag, Bundle args, String requestCode) {
		// The caller's own bundle is written into, and any values it holds under these two keys
		// are overwritten.
		if (args == null) {
			args = new Bundle();
		}

		args.putInt(KEY_FRAGMENT_CONTAINER_ID, containerId);
		args.putString(KEY_FRAGMENT_REQUEST_CODE, requestCode);

		// Always put on the back stack, because BaseActionBarFragment.finish() pops it to return
		// to the caller before delivering the result.
		replaceFragment(containerId, f, tag, args, true);
	}

	/**
	 * Метод удаляет фрагмент.
	 * 
	 * @param f - Экземпляр класса Fragment.
	 */
	protected void removeFragment(Fragment f) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.remove(f);
		transaction.commit();
	}

	/**
	 * Метод поиска фрагмента на Activity по идентификатору контейнера.
	 * 
	 * @param containerId - Идентификатор контейнера.
	 */
	protected Fragment getFragment(int containerId) {
		FragmentManager manager = getSupportFragmentManager();
		return manager.findFragmentById(containerId);
	}

	/**
	 * Метод поиска фрагмента на Activity по идентификатору фрагмента.
	 * 
	 * @param tag - Идентификатор фрагмента.
	 * @return Найденый фрагмент, или null если не обнаружено.
	 */
	protected Fragment getFragment(String tag) {
		FragmentManager manager = getSupportFragmentManager();
		return manager.findFragmentByTag(tag);
	}

	/**
	 * Метод поиска фрагмента на Activity по классу фрагмента.
	 * 
	 * @param clazz - класс фрагмента.
	 * @return Найденый фрагмент, или null если не обнаружено.
	 */
	protected Fragment getFragment(Class<?> clazz) {
		// Looks in listFragments, not in the FragmentManager. The class must match exactly, so
		// subclasses are not found, and the first match wins.
		for (SplashActionBarFragment f : listFragments) {
			if (f.getClass().equals(clazz)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Переходит на предыдущий фрагмент, если есть что переходить.
	 * 
	 * @return true - если переход совершен, иначе false.
	 */
	protected boolean popBackStackFragment() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() == 0) {
			return false;
		}
		// The pop runs later on the main thread. A true result means the pop was scheduled, not
		// that it has finished.
		fm.popBackStack();
		return true;
	}

	/**
	 * Очистка BackStackFragment, при этом сам открытый фрагмент будет оставлен.
	 */
	protected void clearBackStackFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// Read once, because popBackStack() only queues a pop and the count does not drop inside
		// the loop. Three entries give three queued pops and an empty back stack.
		int count = fm.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			fm.popBackStack();
		}
	}

	/*
	 * повесил анимацию на все Activity, применяемая при startActivityForResult
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.animator.animation_activity_right_move_enter, R.animator.animation_activity_right_move_exit);
	}

	protected boolean hideProgressBar(View progressBar, View... viewArray) {
		return Utils.hideProgressBar(progressBar, viewArray);
	}

	protected boolean showProgressBar(View progressBar, View... viewArray) {
		return Utils.showProgressBar(progressBar, viewArray);
	}

	/**
	 * Позволяет понять, виден ли элемент для пользователя.
	 * 
	 * @param view - представление, которое нужно проверить.
	 * @return true, если представление видно пользователю, и false если не видно.
	 */
	protected boolean isVisible(View view) {
		return Utils.isVisible(view);
	}

	/**
	 * Позволяет получить управляющего диалогами.
	 * 
	 * @return экземпляр класса DialogManager.
	 */
	public DialogManager getDialogManager() {
		return dialogManager;
	}

	protected void closeApplicationWithDialog() {
		String cancel = getString(android.R.string.no);
		String ok = getString(android.R.string.yes);
		String msg = getString(R.string.msg_exit);
		// Buttons are ordered {no, yes}, so the second button is the one that confirms the exit.
		InfoDialogFragment.InfoDialogSettings settings = new InfoDialogFragment.InfoDialogSettings().setMessage(msg).setButtonText(new String[]{cancel, ok});

		BaseDialogFragment dialog = dialogManager.constructDialog(InfoDialogFragmentBuilder.class, settings);
		dialog.show(getSupportFragmentManager(), REQUEST_CODE_DIALOG_INFO_EXIT, this);
	}

	@Override
	public void onDialogResult(String requestCode, byte resultCode, Intent data) {
		// Any other request code or button is ignored. Subclasses that override this must call
		// super to keep the exit dialog working.
		if (requestCode.equals(REQUEST_CODE_DIALOG_INFO_EXIT) && resultCode == InfoDialogFragment.RESULT_CODE_SECOND_BUTTON) {
			closeApplication();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.animator.animation_activity_left_move_exit, R.animator.animation_activity_left_move_enter);
	}

	void showProgressDialog(String title, String message, String tag, HandlerDialogResult handler) {
		// While the splash is visible or a progress dialog is already showing, the call does
		// nothing. A second call therefore does not change the title or message on screen.
		if (isVisibleSplash() || progressDialog.isShowing()) {
			return;
		}
		// A tagged dialog with no handler reports its result to this activity.
		if (tag != null && handler == null) {
			handler = this;
		}
		progressDialog.showProgressDialog(title, message, tag, handler);
	}
	protected void hideProgressDialog() {
		progressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog and releases the managed dialogs once the activity is
		// destroyed.
		hideProgressDialog();
		dialogManager.onDestroy();
	}
}
