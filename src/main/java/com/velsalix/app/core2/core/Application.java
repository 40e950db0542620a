/*
 * Application subclass that holds app-wide state: a light flag that starts as true, and a
 * LiteTimeManager created at startup.
 */
package com.velsalix.app.core2.core;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.core2.service.LiteTimeManager;

public class Application extends AVMApplication {

    private boolean isLight = true;
    private LiteTimeManager liteTimeManager;
    
    public static Application getInstance() {
        // Casts the base class's static application field, so this works only when this class is
        // the running application.
        return (Application) application;
    }

    
    @Override
    public void onCreate() {
        super.onCreate();
		SongManager sm = new SongManager(getApplicationContext());
		// The song cache is emptied on every process start, so a song stored during an earlier run
		// is not carried over.
		sm.clearCache();

        // The manager stays null until onCreate has run.
        liteTimeManager = new LiteTimeManager();
    }

    @Override
    protected void onDispose() {
        super.onDispose();
    }

    public boolean isLight() {
        return isLight;
    }

    public void setLight(boolean isLight) {
        this.isLight = isLight;
    }

    public LiteTimeManager getLiteTimeManager() {
        return liteTimeManager;
    }

}
