/*
 * Shows a full-window splash dialog that cannot be cancelled. Its image is looked up by a drawable
 * name held in a string resource, so changing that string changes the picture without touching
 * code.
 */
package com.velsalix.app.avm.ui.widgets.splash;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsalix.R;
import com.velsalix.app.avm.core.BaseContext;

public class Splash extends DialogFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, R.style.AVMTheme_Dark);
        // Not cancellable, so the back key and outside touches do not dismiss it; the code that
        // shows it must dismiss it.
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Dialog dialog = getDialog();

        // A transparent window background means only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = -1;
        View view = inflater.inflate(R.layout.frg_splash, null);
        ImageView imgSplash = (ImageView) view.findViewById(R.id.frg_splash_img_splash);
        // The drawable is resolved at runtime from the name stored in R.string.splash_id, searched
        // in the activity's package.
        imgSplash.setImageResource(this.getResources().getIdentifier(BaseContext.getContext().getString(R.string.splash_id),
                        "drawable", this.getActivity().getPackageName())
                );

        Log.d("ClassicHits123", "Splash_Java onCreateView view: " + view);
        return view;
    }

    public void getSplash(String folder)
    {
    }
}
