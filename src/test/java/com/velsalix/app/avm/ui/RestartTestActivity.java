package com.velsalix.app.avm.ui;

import android.os.Bundle;

/** A plain avm activity recording its restart. */
public class RestartTestActivity extends BaseActivity {

    /**
     * Checked by SplashFlowTest on the new instance started by a locale restart.
     */
    boolean restarted;

    @Override
    protected void onActivityRestart(Bundle savedInstanceState) {
        restarted = true;
    }
}
