/*
 * Base screen with a shared header: a title text view and a social-info button that opens a
 * SocialInfoDialog popup. findViews() must run before setListeners(), or the button is still null
 * and gets no listener. The empty showShadow() and hideShadow() hooks are called when the popup
 * opens and closes, so subclasses can override them to dim the screen.
 */
package com.velsalix.app.main.ui;

import android.os.Bundle;
import android.view.View;

import com.velsalix.R;
import com.velsalix.app.avm.views.ImageButton;
import com.velsalix.app.avm.views.TextView;
import com.velsalix.app.main.ui.dialog.SocialInfoDialog;

public class BaseActivity extends com.velsalix.app.avm.ui.BaseActivity
{

	protected ImageButton headerTitleImageButton;

	private TextView headerTitleTextView;

	private ImageButton socialInfoImageButton;

	SocialInfoDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// One dialog is built per activity and reused for every click; it inflates its popup
		// layout in its own constructor.
		dialog = new SocialInfoDialog(this);
	}
	
	
	protected void showShadow()
	{
	}
	
	
	protected void hideShadow()
	{
	}
	
	
	protected void setTitle(String title)
	{
		// This does nothing until findViews() has found the header text view, or if the layout
		// lacks that view.
		if (headerTitleTextView != null) {
			headerTitleTextView.setText(title);
		}
	}
	
	
	protected void setListeners()
	{
		if (socialInfoImageButton != null) {
			socialInfoImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The button stays selected while the popup is open; the close listener below
					// clears it.
					socialInfoImageButton.setSelected(true);
					dialog.show(socialInfoImageButton);
					showShadow();
					// The close listener is replaced on each click, so only the latest one is
					// kept.
					dialog.setOnDialogCloseListener(new SocialInfoDialog.OnDialogCloseListener()
					{
						@Override
						public void onDialogClose()
						{
							socialInfoImageButton.setSelected(false);
							hideShadow();
						}
					});
				}
			});
		}

	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The popup is dismissed before state is saved. hide() also fires the close listener, so
		// selection and shadow are reset too.
		dialog.hide();
		super.onSaveInstanceState(outState);
	}
	
	
	protected void findViews()
	{
		socialInfoImageButton = (ImageButton) findViewById(R.id.include_header_social_image_button);
		headerTitleTextView = (TextView) findViewById(R.id.include_header_text_view);
	}
}
