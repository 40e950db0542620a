/*
 * Wraps a PopupWindow that holds a row of buttons: social and web links, song request and contact.
 * The constructor inflates the layout, finds the buttons and wires them at once, so the popup is
 * ready before the first show(). show() places the popup just below an anchor view. hide()
 * dismisses it and notifies the single registered OnDialogCloseListener. Dismissals from outside
 * also pass through the dismiss listener into hide(), so the close callback runs however the popup
 * goes away.
 */
package com.velsalix.app.main.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.constructor.MessageConstructor;
import com.velsalix.app.avm.ui.BaseActivity;
import com.velsalix.app.avm.utils.AndroidUtils;
import com.velsalix.app.avm.utils.location.polygon.Point;
import com.velsalix.app.avm.views.ImageButton;
import com.velsalix.app.core2.core.Application;
import com.velsalix.app.main.ui.main.contact.ContactUsActivity;
import com.velsalix.app.main.ui.main.request.RequestSongActivity;

public class SocialInfoDialog
{

	private BaseActivity activity;

	private View view;

	private PopupWindow popupWindow;

	private ImageButton dialogSocialInfoMusicImageButton;

	private ImageButton dialogSocialInfoTwitterImageButton;

	private ImageButton dialogSocialInfoFacebookImageButton;

	private ImageButton dialogSocialInfoWebImageButton;

	private ImageButton dialogSocialInfoEmailImageButton;

	private ImageButton dialogSocialInfoInfoImageButton;

	private OnDialogCloseListener onDialogCloseListener;

	
	/**
	 * Callback invoked from hide(), which covers both explicit hides and dismissals made by the
	 * popup itself.
	 */
	public static interface OnDialogCloseListener
	{

		public void onDialogClose();
	}


	/**
	 * The activity is kept for inflating, resources, dialogs and starting activities. Everything
	 * is built here, so show() and hide() can be called right away.
	 */
	public SocialInfoDialog(BaseActivity activity)
	{
		this.activity = activity;
		onCreateView();
	}


	public void setOnDialogCloseListener(OnDialogCloseListener onDialogCloseListener)
	{
		this.onDialogCloseListener = onDialogCloseListener;
	}


	private void findViews()
	{
		dialogSocialInfoMusicImageButton = (ImageButton) view.findViewById(R.id.dialog_social_info_music_image_button);

		dialogSocialInfoTwitterImageButton = (ImageButton) view.findViewById(R.id.dialog_social_info_twitter_image_button);

		dialogSocialInfoFacebookImageButton = (ImageButton) view.findViewById(R.id.dialog_social_info_facebook_image_button);

		dialogSocialInfoWebImageButton = (ImageButton) view.findViewById(R.id.dialog_social_info_web_image_button);

		dialogSocialInfoEmailImageButton = (ImageButton) view.findViewById(R.id.dialog_social_info_email_image_button);

		dialogSocialInfoInfoImageButton = (ImageButton) view.findViewById(R.id.dialog_social_info_info_image_button);
	}


	private boolean isShow;


	public void onCreateView()
	{
		// When this container exists, inflate() attaches the layout to it and returns the
		// container itself, so the popup shows the container. When it is absent, the inflated
		// layout root is used instead.
		ViewGroup container = (RelativeLayout) activity.findViewById(R.id.dialog_social_info_pop_up);

		view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_social_info, container);

		findViews();

		// Wrap-content size comes from the inflated layout. Being focusable lets the popup take
		// the back key and dismiss itself.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// An empty bitmap background is set because PopupWindow relies on a non-null background to
		// handle dismissing touches and keys on many platform levels.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(this.activity.getResources()));

		setListeners();
	}


	private void setListeners()
	{
		// hide() calls dismiss() again, which re-enters this listener. As a result, the close
		// listener can run twice for one close, and callbacks must tolerate repeats.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				hide();
			}
		});

		// One listener serves every link button; the URL is read from the clicked view's tag.
		// String.valueOf turns a missing tag into the text "null".
		View.OnClickListener openWeb = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    Log.d("ClassicHits123 mp3_audi", "SocialInfoDialog setListeners openWeb v: "+v.getTag()+" dailogManager: "+activity.getDialogManager());
				AndroidUtils.openWebsite(activity, activity.getDialogManager(), String.valueOf(v.getTag()));
			}
		};
		
		// View tags serve as the URL store for the shared openWeb listener.
		dialogSocialInfoFacebookImageButton.setTag("https://www.FaceBook.com/ExampleStation/");
		dialogSocialInfoFacebookImageButton.setOnClickListener(openWeb);
		
		dialogSocialInfoTwitterImageButton.setTag("https://twitter.com/examplestation");
		dialogSocialInfoTwitterImageButton.setOnClickListener(openWeb);
		
		dialogSocialInfoInfoImageButton.setTag("http://www.radio-station.example/about/");
		dialogSocialInfoInfoImageButton.setOnClickListener(openWeb);
		
		dialogSocialInfoWebImageButton.setTag("http://www.radio-station.example/");
		dialogSocialInfoWebImageButton.setOnClickListener(openWeb);
		
		// This tag is never read, because the music button has its own listener below.
		dialogSocialInfoMusicImageButton.setTag("http://www.radio-station.example/requests/");
		
		dialogSocialInfoMusicImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In the light edition the request screen is replaced by a subscribers-only
				// message dialog; otherwise RequestSongActivity opens.
				if (Application.getInstance().isLight()) {
					activity.getDialogManager().showDialog(
							new MessageConstructor("This function only available to subscribers.", "Sorry!", new String[] { activity
									.getString(android.R.string.ok) }, activity));
				} else {
					activity.startActivity(new Intent(activity, RequestSongActivity.class));
				}
			}
		});
		
		
		// The email button has no tag and opens the in-app contact screen instead of a URL.
		dialogSocialInfoEmailImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.startActivity(new Intent(activity, ContactUsActivity.class));
				
			}
		});
	}


	/**
	 * Shows the popup relative to the anchor's position on screen. For example, an anchor at (600,
	 * 100) with height 48 and a background drawable of intrinsic height 200 gives x = 600 - 200 =
	 * 400 and y = 100 + 48 + 5 = 153. The background image view must have a background drawable,
	 * or this throws.
	 */
	public void show(View v)
	{
	    int[] location = new int[2];
        v.getLocationOnScreen(location);

        Point anchorPoint = new Point(location[0], location[1]);

        popupWindow.showAtLocation(
                view, 
                Gravity.NO_GRAVITY,
                (int)anchorPoint.x -view.findViewById(R.id.dialog_social_info_bg_image_view).getBackground().getIntrinsicHeight(),
                (int)anchorPoint.y+ v.getHeight()+5);
        	isShow = true;
	}


	/**
	 * This is safe to call when the popup is not showing; the listener is still notified.
	 */
	public void hide()
	{
		popupWindow.dismiss();
		if (onDialogCloseListener != null) {
			onDialogCloseListener.onDialogClose();
		}

	}

}
