/*
 * A zero-content view that signals when the screen has first been drawn by calling onPostDrawing
 * on a SplashActionBarActivity or SplashActionBarFragment. The first onDraw marks the work as
 * done, sets the view to GONE and queues a Runnable on the main looper. The Runnable skips the
 * call if the activity is finishing or the fragment reports it is not attached; otherwise it calls
 * the host's declared onPostDrawing reflectively.
 */
package com.velsalix.app.avm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.ui.SplashActionBarActivity;
import com.velsalix.app.avm.ui.SplashActionBarFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewCheckDrawActionBar extends View {

    /**
     * Guards the one-time trigger: it is bumped on the first onDraw, so later draws, if any
     * happen, post nothing.
     */
    private int count;

    private SplashActionBarActivity splashActivity;
    private SplashActionBarFragment splashFragment;

    public ViewCheckDrawActionBar(Context context) {
        super(context);
        initView(context, null, null);
    }

    /**
     * Only one of the two host fields is set per instance; the activity is checked first when the
     * task runs.
     */
    public ViewCheckDrawActionBar(Context context, SplashActionBarActivity activity) {
        super(context);
        splashActivity = activity;
        initView(context, null, null);
    }

    public ViewCheckDrawActionBar(Context context, SplashActionBarFragment fragment) {
        super(context);
        splashFragment = fragment;
        initView(context, null, null);
    }

    public ViewCheckDrawActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, null);
    }

    public ViewCheckDrawActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, Integer defStyleAttr) {
        // The generated id and wrap-content params let the host add this view directly to a
        // layout; clicks and focus are turned off so it never takes input.
        setId(AVMApplication.getInstance().generateID());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setBackgroundResource(android.R.color.transparent);
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            count++;
            // Going GONE after the first frame keeps the view out of any further layout and
            // drawing.
            setVisibility(GONE);
            // The handler defers the host call until the current onDraw has returned, instead of
            // running host code during drawing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (splashActivity != null) {
                        if (splashActivity.isFinishing()) {
                            return;
                        }
                        runMethodOnPostDrawing(SplashActionBarActivity.class, splashActivity);
                    } else if (splashFragment != null) {
                        if (!splashFragment.isAttach()) {
                            return;
                        }
                        runMethodOnPostDrawing(SplashActionBarFragment.class, splashFragment);
                    }
                }
            });
        }
    }

    private void runMethodOnPostDrawing(Class classType, Object instance) {
        try {
            // The lookup is on the exact host class passed in, so the method must be declared
            // there, not only inherited; a missing method or an exception it throws is printed and
            // swallowed.
            Method method = classType.getDeclaredMethod("onPostDrawing");
            method.setAccessible(true);
            method.invoke(instance);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

}
