/*
 * Base for fragments hosted by BaseActivity: it checks the host type on attach, builds a dialog
 * manager for it, and forwards navigation, progress-bar and activity-launch calls to it. A
 * fragment opened for result gets its container id and request code from its arguments. setResult
 * stores the result, and finish pops the back stack and then posts the result to the fragment now
 * in that container. onStart and onStop toggle an active flag through the session-state hooks, and
 * onStop commits the GUI cache after its save hook runs.
 */
package com.velsalix.app.avm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplicationCache;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.director.DialogManager;

public abstract class BaseFragment extends SplashFragment implements HandlerDialogResult {

    //region Данные активити

    protected BaseActivity activity;

    /**
     * Shared GUI cache that is handed to the session-state hooks and committed on every stop.
     */
    private AVMApplicationCache cacheGUI = AVMApplicationCache.cacheGUI;

    /**
     * Main-thread handler that finish uses to deliver the result after the back-stack pop has been
     * queued.
     */
    private Handler handler;

    /**
     * Both come from the fragment arguments; without arguments they stay null and finish delivers
     * no result. When arguments exist but lack the container key, this becomes 0 rather than null.
     */
    private Integer containerId;

    private String requestCode, resultCode;

    private Bundle data;

    //endregion

    protected DialogManager dialogManager;

    /**
     * True between onStart and onStop, as set by the base session-state hooks; an override that
     * skips the super call leaves it unchanged.
     */
    private boolean active;

    public BaseFragment() {
        handler = new Handler(Looper.getMainLooper());
    }

    //region Подключение методов activity к fragment
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Any other host is rejected, because navigation, dialogs and progress helpers all call
        // BaseActivity methods through this field.
        if (!(activity instanceof BaseActivity)) {
            throw new IllegalArgumentException("Activity does not extends BaseActivity.");
        }

        this.activity = (BaseActivity) activity;

        dialogManager = new DialogManager(activity);
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();

        if (arguments != null) {
            containerId = arguments.getInt(BaseActivity.KEY_FRAGMENT_CONTAINER_ID);
            requestCode = arguments.getString(BaseActivity.KEY_FRAGMENT_REQUEST_CODE);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Adds a fixed entry so the outgoing bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }

    //region Сохранение и восстановление данных фрагмента

    protected void onSaveSessionState(final AVMApplicationCache cache) {
        active = false;
    }

    protected void onRestoreSessionState(final AVMApplicationCache cache) {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    //endregion

    //region Жеский цикл фрагмента

    @Override
    public void onStart() {
        super.onStart();

        // Runs after the superclass start, so a restore hook sees the fragment already started.
        onRestoreSessionState(cacheGUI);
    }

    @Override
    public void onStop() {
        // The save hook runs before the commit so its writes to the cache are included, and both
        // happen before the superclass stop.
        onSaveSessionState(cacheGUI);

        cacheGUI.commit();

        super.onStop();
    }

    //region Методы обработки событий

    protected void onFragmentResult(final String requestCode, final String resultCode, final Bundle data) {

    }

    //endregion

    //endregion

    //region Переопределение методов контекста

    protected View findViewById(int id) {
        // getView() is null before the view is created and after it is destroyed, so calling this
        // outside that window throws NullPointerException.
        return getView().findViewById(id);
    }

    protected void goActivityClearBackStack(final Intent intent) {
        activity.goActivityClearBackStack(intent);
    }

    protected FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    //endregion

    //region Использование методов активити для открытия, закрытия и просмотра фрагментов

    protected void replaceFragment(final int containerId,
                                   final Fragment fragment,
                                   final String tag,
                                   final boolean addToBackStack) {
        activity.replaceFragment(containerId, fragment, tag, null, addToBackStack);
    }

    protected void replaceFragment(final int containerId,
                                   final Fragment fragment,
                                   final String tag,
                                   final Bundle data,
                                   final boolean addToBackStack) {
        activity.replaceFragment(containerId, fragment, tag, data, addToBackStack);
    }

    protected void replaceFragmentForResult(final int containerId,
                                            final Fragment fragment,
                                            final String tag,
                                            final String requestCode) {
        activity.replaceFragmentForResult(containerId, fragment, tag, requestCode);
    }

    protected void replaceFragmentForResult(final int containerId,
                                            final Fragment fragment,
                                            final String tag,
                                            final Bundle data,
                                            final String requestCode) {
        activity.replaceFragmentForResult(containerId, fragment, tag, data, requestCode);
    }

    protected void removeFragment(final Fragment fragment) {
        activity.removeFragment(fragment);
    }

    protected Fragment getFragment(final int containerId) {
        return activity.getFragment(containerId);
    }

    protected Fragment getFragment(final String tag) {
        return activity.getFragment(tag);
    }

    protected Fragment getFragment(final Class cls) {
        return activity.getFragment(cls);
    }

    protected boolean popBackStackFragment() {
        return activity.popBackStackFragment();
    }

    protected void clearBackStackFragment() {
        activity.clearBackStackFragment();
    }

    //endregion

    //region Результат fragment

    protected void setResult(final String resultCode, final Bundle data) {
        // Only stores the values; nothing is delivered until finish runs, so this must be called
        // first.
        this.resultCode = resultCode;

        this.data = data;
    }

    //endregion

    //region Завершение fragment

    protected void finish() {
        // Posting the delivery lets the queued pop run first, so the lookup by container id finds
        // the fragment that is shown once this one leaves.
        popBackStackFragment();

        if (containerId == null || requestCode == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Delivery is skipped when the host is closing, so no callback reaches a fragment
                // of a dying activity.
                if (activity.isFinishing()) {
                    return;
                }

                final Fragment parentFragment = getFragment(containerId);

                // Only BaseFragment parents get the callback; resultCode and data are null if
                // setResult was never called.
                if (parentFragment instanceof BaseFragment) {
                    ((BaseFragment) parentFragment).onFragmentResult(requestCode, resultCode, data);
                }
            }
        });
    }

    //endregion

    //region Запуск новых активити

    @Override
    public void startActivity(final Intent intent) {

        super.startActivity(intent);

        // Applies the right-move enter and exit animations after every launch from this fragment.
        activity.overridePendingTransition(R.animator.animation_activity_right_move_enter, R.animator.animation_activity_right_move_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        super.startActivityForResult(intent, requestCode);

        activity.overridePendingTransition(R.animator.animation_activity_right_move_enter, R.animator.animation_activity_right_move_exit);
    }

    //endregion

    //region Спиннер

    protected boolean hideProgressBar(final View progressBar, final View... views) {
        // Unlike the adapters, which take one container view, this forwards any number of views to
        // the activity.
        return activity.hideProgressBar(progressBar, views);
    }

    protected boolean showProgressBar(final View progressBar, final View... views) {
        return activity.showProgressBar(progressBar, views);
    }

    protected boolean isVisible(final View view) {
        return activity.isVisible(view);
    }

    protected void closeApplicationWithDialog() { activity.closeApplicationWithDialog(); }

    //endregion

    @Override
    public void onDialogResult(final String requestCode, final byte resultCode, final Intent data) {

    }
}
