package com.velsalix.app.avm.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.velsalix.app.avm.imageloader.ImageLoader;
import com.velsalix.app.avm.ui.SplashActivity;

import java.util.Locale;

public class AVMApplication extends Application {

	public static final String KEY_ACTION_NETWORK_STATUS = "network_status";

	public static final String KEY_LOCALE = "locale";

	public enum NetworkStatus {

		ONLINE, OFFLINE,
	}

	public static final String ACTION_NETWORK = AVMApplication.class.getName() + ".action_network";

	public static final String ACTION_COMPLETE_LOADING_DATA = AVMApplication.class.getName()
			+ ".action_complete_loading_data";

	public static final String ACTION_CHANGE_LOCALE = AVMApplication.class.getName() + ".on_locale_changed";

	protected static AVMApplication application;

	private ConnectivityManager connectivityManager;

	private BroadcastReceiver connectionReceiver;

	private static boolean isLoad = false;

	private AVMApplicationCache cache;

	private static int lastGenerateViewID = 0;

	private SplashActivity currentActivity;

	private static final int NETWORK_BROADCAST_RECEIVER_DELAY = 2000;

	private Handler handler;

	private Runnable sendBroadcastNetwork;

	@Override
	public void onCreate() {
		super.onCreate();

		application = this;
		BaseContext.init(this);
		AVMApplicationCache.cacheGUI.clearCache();
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		ImageLoader.init(getApplicationContext());

		initApplicationCache();
	}

	private void initApplicationCache() {
		cache = new AVMApplicationCache(AVMApplication.class);
	}

	@Override
	public void onLowMemory() {
		ImageLoader.clearMemoryCache();
		super.onLowMemory();
	}

	protected void onLoadingApplication() {
		initNetworkListener();
		checkLocale();
		onLoadingData();
	}

	protected void onLoadingData() {
		completeLoadingData();
	}

	protected void completeLoadingData() {
		sendBroadcastCompleteLoadingData();
	}

	private void sendBroadcastCompleteLoadingData() {
		Intent intent = new Intent();
		intent.setAction(ACTION_COMPLETE_LOADING_DATA);
		sendBroadcast(intent);
	}

	private void checkLocale() {
		Bundle bundle = new Bundle();
		if (cache.contains(KEY_LOCALE)) {
			bundle = cache.getBundle(KEY_LOCALE);
			if (bundle != null && bundle.containsKey(KEY_LOCALE)) {
				String locale = bundle.getString(KEY_LOCALE);
				if (!Locale.getDefault().toString().equals(locale)) {
					onLocaleChange();
				}
			} else {
				bundle = new Bundle();
			}
		}
		bundle.putString(KEY_LOCALE, Locale.getDefault().toString());
		cache.putBundle(KEY_LOCALE, bundle).commit();
	}

	protected void onLocaleChange() {
		AVMApplicationCache.clearAllCache();
		sendBroadcastChangeLocale();
	}

	private void sendBroadcastChangeLocale() {
		Intent intent = new Intent();
		intent.setAction(ACTION_CHANGE_LOCALE);
		sendBroadcast(intent);
	}

	private void initNetworkListener() {
		connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (isOnline()) {
					onConnect();
				} else {
					onDisconnect();
				}
			}
		};
		IntentFilter connFilter = new IntentFilter();
		connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, connFilter);
	}

	protected void onDisconnect() {
		sendBroadcastNetwork(NetworkStatus.OFFLINE);
	}

	protected void onConnect() {
		if (handler == null) handler = new Handler(Looper.getMainLooper());
		handler.removeCallbacks(sendBroadcastNetwork);
		handler.postDelayed(sendBroadcastNetwork = new Runnable() {
			@Override
			public void run() {
				if (!isOnline()) {
					return;
				}
				sendBroadcastNetwork(NetworkStatus.ONLINE);
			}
		}, NETWORK_BROADCAST_RECEIVER_DELAY);
	}

	private void sendBroadcastNetwork(NetworkStatus networkStatus) {
		Intent intent = new Intent();
		intent.putExtra(KEY_ACTION_NETWORK_STATUS, networkStatus);
		intent.setAction(ACTION_NETWORK);
		sendBroadcast(intent);
	}

	public boolean isOnline() {
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	protected void onCompleteLoadingApplication() {
		isLoad = true;
	}

	protected void onCancelLoadingApplication() {
	}

	protected void onDispose() {
		isLoad = false;
		AVMApplicationCache.cacheGUI.clearCache();
		if (handler != null) handler.removeCallbacks(sendBroadcastNetwork);
		unregisterReceiver(connectionReceiver);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Generate a identifier for the instances of the class View
	 * 
	 * @return identifier of view.
	 */
	public int generateID() {
		return ++lastGenerateViewID;
	}

	public boolean isLoad() {
		return isLoad;
	}

	public boolean isDebug() {
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			return true;
		}
		return false;
	}

	public SplashActivity getCurrentActivity() {
		return currentActivity;
	}

	private void setCurrentActivity(SplashActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public void restartCurrentActivity() {
		currentActivity.restartActivity();
	}

	public AVMApplicationCache getApplicationCache() {
		return cache;
	}

	public void changeLocale(Locale locale) {
		if (locale == null) {
			return;
		}
		if (locale.equals(Locale.getDefault())) {
			return;
		}
		AVMApplication application = getInstance();
		Locale.setDefault(locale);
		Configuration config = application.getResources().getConfiguration();
		config.locale = locale;
		application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
		onLocaleChange();
	}

	public static AVMApplication getInstance() {
		return application;
	}

	public String getDeviceID() {
		return Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
