package com.velsalix.app.avm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplicationCache;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.director.DialogManager;

/**
 * Base fragment for BaseActionBarActivity. It forwards navigation calls to the activity and saves
 * session state to the shared GUI cache on start and stop. It also returns results to the fragment
 * that started it with replaceFragmentForResult.
 */
public abstract class BaseActionBarFragment extends SplashActionBarFragment implements HandlerDialogResult {

	private AVMApplicationCache cacheGUI = AVMApplicationCache.cacheGUI;

	// handler для выполнения Runnable
	private Handler handler = new Handler(Looper.getMainLooper());

	private boolean active;

	private Integer containerId;

	private String requestCode;

	private String resultCode;

	private Bundle data;

	protected BaseActionBarActivity activity;
	protected DialogManager dialogManager;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any other activity throws, so every forwarding method below can rely on
		// activity being a BaseActionBarActivity.
		if (activity instanceof BaseActionBarActivity) {
			this.activity = (BaseActionBarActivity) activity;
		} else {
			throw new IllegalArgumentException("Activity does not extends BaseActionBarActivity.");
		}
		// Each fragment gets its own DialogManager, separate from the activity's.
		dialogManager = new DialogManager(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Any argument bundle sets containerId, since getInt gives 0 for a missing key.
			// requestCode stays null unless the fragment was started by replaceFragmentForResult,
			// so requestCode is what decides whether finish() delivers a result.
			containerId = bundle.getInt(BaseActionBarActivity.KEY_FRAGMENT_CONTAINER_ID);
			requestCode = bundle.getString(BaseActionBarActivity.KEY_FRAGMENT_REQUEST_CODE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		final String android17_workaround_key = "WORKAROUND_FOR_BUG_19917_KEY";
		final String android17_workaround_value = "WORKAROUND_FOR_BUG_19917_VALUE";
		// Written before super so outState always holds at least one entry, whatever the subclass
		// saves.
		outState.putString(android17_workaround_key, android17_workaround_value);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		onRestoreSessionState(cacheGUI);
	}

	@Override
	public void onStop() {
		// Subclass state is saved first, then the cache is committed, and only then does the
		// fragment stop.
		onSaveSessionState(cacheGUI);
		cacheGUI.commit();
		super.onStop();
	}

	/**
	 * Сохранение состояние.
	 * 
	 * @param cache кэш
	 */
	protected void onSaveSessionState(AVMApplicationCache cache) {
		// Overrides must call super, otherwise isActive() stays true after onStop().
		active = false;
	}
	
	/**
	 * Восстановление состояния.
	 * 
	 * @param cache кэш
	 */
	protected void onRestoreSessionState(AVMApplicationCache cache) {
		// Overrides must call super, otherwise isActive() stays false after onStart().
		active = true;
	}

	/**
	 * Проверка, активен ли фрагмент.
	 * 
	 * @return true - между onStart() и onStop(). 
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Метод ищет представление по идентификатору (id), из текущего фрагмента.
	 * 
	 * @param id - Идентификатор представления.
	 * @return Найденое представление.
	 */
	protected View findViewById(int id) {
		// getView() is null before onCreateView and after onDestroyView, so calling this at those
		// times throws NullPointerException.
		return getView().findViewById(id);
	}

	/**
	 * Метод закрывает все Activity и запускает указанное.
	 * 
	 * @param intent
	 */
	protected void goActivityClearBackStack(Intent intent) {
		activity.goActivityClearBackStack(intent);
	}

	/**
	 * Метод возвращает менеджер фрагментов Activity, которая инкапсулирует данный фрагмент.
	 * 
	 * @return Менеджер фрагментов.
	 */
	protected FragmentManager getSupportFragmentManager() {
		return activity.getSupportFragmentManager();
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
		activity.replaceFragment(containerId, f, tag, null, addToBackStack);
	}
	
	/**
	 * Замена контента для TabWidget. 
	 * 
	 * @param f объект, который будет в качестве контента.
	 */
	protected void replaceContentFragment(Fragment f) {
		// The class name is used as the tag, so getFragment(String) finds the fragment by
		// f.getClass().getName(). android.R.id.tabcontent is the content frame of a
		// FragmentTabHost.
		activity.replaceFragment(android.R.id.tabcontent, f, f.getClass().getName(), true);
	}

	/**
	 * Замена контента для TabWidget. 
	 * 
	 * @param f объект, который будет в качестве контента.
	 */
	protected void replaceContentFragment(Fragment f, Bundle bundle, boolean addToBack) {
		activity.replaceFragment(android.R.id.tabcontent, f, f.getClass().getName(), bundle, addToBack);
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
		activity.replaceFragment(containerId, f, tag, args, addToBackStack);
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
		activity.replaceFragmentForResult(containerId, f, tag, requestCode);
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
		activity.replaceFragmentForResult(containerId, f, tag, args, requestCode);
	}

	/**
	 * Метод удаляет фрагмент.
	 * 
	 * @param f - Экземпляр класса Fragment.
	 */
	protected void removeFragment(Fragment f) {
		activity.removeFragment(f);
	}

	/**
	 * Метод поиска фрагмента на Activity по идентификатору контейнера.
	 * 
	 * @param containerId - Идентификатор контейнера.
	 */
	protected Fragment getFragment(int containerId) {
		return activity.getFragment(containerId);
	}

	/**
	 * Метод поиска фрагмента на Activity по идентификатору фрагмента.
	 * 
	 * @param tag - Идентификатор фрагмента.
	 * @return Найденый фрагмент, или null если не обнаружено.
	 */
	protected Fragment getFragment(String tag) {
		return activity.getFragment(tag);
	}

	/**
	 * Метод поиска фрагмента на Activity по классу фрагмента.
	 * 
	 * @param clazz - класс фрагмента.
	 * @return Найденый фрагмент, или null если не обнаружено.
	 */
	protected Fragment getFragment(Class<?> clazz) {
		return activity.getFragment(clazz);
	}

	/**
	 * Переходит на предыдущий фрагмент, если есть что переходить.
	 * 
	 * @return true - если переход совершен, иначе false.
	 */
	protected boolean popBackStackFragment() {
		return activity.popBackStackFragment();
	}

	/**
	 * Очистка BackStackFragment, при этом сам открытый фрагмент будет оставлен.
	 */
	protected void clearBackStackFragment() {
		activity.clearBackStackFragment();
	}

	/**
	 * Установка результата для ранее открытого фрагмента. Вызывается только в связке с методом replaceFragmentForResult(), результат
	 * передаётся в onFragmentResult(String, String, Bundle) фрагмента, оказавшегося в контейнере после finish().
	 * 
	 * @param resultCode - Идентификатор полученного результата.
	 * @param data - Данные полученного результата, предназначенные для класса, из которого был вызван replaceFragmentForResult().
	 */
	protected void setResult(String resultCode, Bundle data) {
		// Only stored here; nothing is delivered until finish(). If this is never called, finish()
		// delivers null for both values.
		this.resultCode = resultCode;
		this.data = data;
	}

	/**
	 * Завершение работы фрагмента, так же делается переход на предыдущий фрагмент, если он был.
	 */
	protected void finish() {
		// This fragment is popped first, and the result goes to whatever fragment is in the
		// container after the pop.
		popBackStackFragment();
		if (containerId == null || requestCode == null) {
			return;
		}

		// выполнение через handler, чтобы уже был выполнен переход на
		// предыдущий фрагмент
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// The activity may start finishing between post and run, and then no result is
				// delivered.
				if (activity.isFinishing()) {
					return;
				}
				Fragment f = getFragment(containerId);
				// No result is delivered if the container is empty or holds a fragment that is not
				// a BaseActionBarFragment.
				if (f instanceof BaseActionBarFragment) {
					((BaseActionBarFragment) f).onFragmentResult(requestCode, resultCode, data);
				}
			}
		};
		handler.post(task);
	}

	/**
	 * Обработка результата фрагмента, запущенного через replaceFragmentForResult().
	 * 
	 * @param requestCode - Идентификатор запроса.
	 * @param resultCode - Идентификатор результата.
	 * @param data - Данные результата.
	 */
	protected void onFragmentResult(String requestCode, String resultCode, Bundle data) {
	}

	/*
	 * повесил анимацию на все Activity, применяемая при стандартном запуске
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Applies the same slide animation as BaseActionBarActivity.startActivity to the host
		// activity.
		activity.overridePendingTransition(R.animator.animation_activity_right_move_enter, R.animator.animation_activity_right_move_exit);
	}

	/*
	 * повесил анимацию на все Activity, применяемая при startActivityForResult
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.animator.animation_activity_right_move_enter, R.animator.animation_activity_right_move_exit);
	}

	protected boolean hideProgressBar(View progressBar, View... viewArray) {
		return activity.hideProgressBar(progressBar, viewArray);
	}

	protected boolean showProgressBar(View progressBar, View... viewArray) {
		return activity.showProgressBar(progressBar, viewArray);
	}

	/**
	 * Позволяет понять, виден ли элемент для пользователя.
	 * 
	 * @param view - представление, которое нужно проверить.
	 * @return true, если представление видно пользователю, и false если не видно.
	 */
	protected boolean isVisible(View view) {
		return activity.isVisible(view);
	}

	protected void closeApplicationWithDialog() {
		// The activity handles the exit confirmation, so its result goes to the activity, not to
		// this fragment.
		activity.closeApplicationWithDialog();
	}

	/**
	 * Empty by default. Subclasses override it to handle dialogs they show with this fragment as
	 * handler.
	 */
	@Override
	public void onDialogResult(String requestCode, byte resultCode, Intent data) {
		
	}

	/**
	 * Класс адаптер для добавления на вкладки (ActionBar) отдельных фрагментов.
	 * 
	 * @param <T> - фрагмент.
	 */
	public static class TabListener<T extends Fragment> implements ActionBar.TabListener {

		/**
		 * Activity, в которой фрагмент будет запущен.
		 */
		private final FragmentActivity mActivity;
		/**
		 * Идентификатор фрагмента.
		 */
		private final String mTag;
		/**
		 * Класс фрагмента, класс должен наследоваться от класса Fragment. Будет сформирован одноименный объект в Activity.
		 */
		private final Class<T> mClass;
		/**
		 * Параметры через которые будет формироваться фрагмент.
		 */
		private final Bundle mArgs;
		/**
		 * Экземпляр вызванного фрагмента.
		 */
		private Fragment mFragment;

		/**
		 * Конструктор для создания представления фрагмента на выбранной вкладке.
		 * 
		 * @param activity - Activity в которой будет использован фрагмент.
		 * @param tag - Идентификатор фрагмента.
		 * @param clz - Класс фрагмента, класс должен наследоваться от класса Fragment. Будет сформирован одноименный объект в Activity.
		 */
		public TabListener(FragmentActivity activity, String tag, Class<T> clz) {
			this(activity, tag, clz, null);
		}

		/**
		 * Конструктор для создания представления фрагмента на выбранной вкладке.
		 * 
		 * @param activity - Activity в которой будет использован фрагмент.
		 * @param tag - Идентификатор фрагмента.
		 * @param clz - Класс фрагмента, класс должен наследоваться от класса Fragment. Будет сформирован одноименный объект в Activity.
		 * @param args - Параметры через которые будет формироваться фрагмент.
		 */
		public TabListener(FragmentActivity activity, String tag, Class<T> clz, Bundle args) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
			mArgs = args;
			// фрагмент с этим тегом может уже существовать, тогда он отсоединяется
			mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
			// A fragment saved under this tag is detached at once, so after recreation only the
			// selected tab's fragment is attached. onTabSelected then reattaches it instead of
			// creating a second one.
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
				transaction.detach(mFragment);
				transaction.commit();
			}
		}

		/**
		 * Вкладка выбрана: фрагмент создаётся и добавляется, либо подсоединяется заново.
		 */
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				// mArgs are used only here, on first creation. A reattached fragment keeps its own
				// arguments.
				mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
				// The ActionBar commits ft, so it is not committed here.
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				// Detached rather than removed, so the fragment and its state survive until the
				// tab is selected again.
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
