/*
 * Collects a name, email, subject and message, validates them and sends them through a
 * RequestController while a progress view stands in for the form. onCreate builds the info dialog
 * before setDataValidator casts and wraps it, and it looks up the views before setListeners,
 * setDataValidator and the prefill use them. A validated Send stores the name and email in the
 * application cache, and the next onCreate restores them into the form. The controller handler
 * toggles the progress view and shows an error dialog on failure. On success it shows the result
 * string and finishes the activity once that dialog returns.
 */
package com.velsalix.app.main.ui.main.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplicationCache;
import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.builder.fragment.InfoDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.constructor.ErrorConstructor;
import com.velsalix.app.avm.dialogues.constructor.MessageConstructor;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.utils.validation.DataValidator;
import com.velsalix.app.avm.utils.validation.decorator.ComboDecorator;
import com.velsalix.app.avm.utils.validation.decorator.InfoDialogDecorator;
import com.velsalix.app.avm.utils.validation.validator.EmailValidator;
import com.velsalix.app.avm.utils.validation.validator.EmptyValidator;
import com.velsalix.app.avm.views.EditText;
import com.velsalix.app.avm.views.ProgressBarText;
import com.velsalix.app.avm.views.TextView;
import com.velsalix.app.avm.webservice.ControllerHandler;
import com.velsalix.app.core2.core.Application;
import com.velsalix.app.core2.webservice.controller.post.RequestController;
import com.velsalix.app.main.ui.BaseActivity;

/**
 * ContactUsActivity is the Activity used to send a contact message.
 *
 *
 */
public class ContactUsActivity extends BaseActivity {

	/**
	 * Prefix for the cache keys below, so they differ from other screens' keys that use the same
	 * suffixes.
	 */
	private static final String				TAG = "com.velsalix.app.main.ui.main.contact.ContactUsActivity";
	/**
	 * Written on every validated Send and read back into the name field in onCreate, defaulting to
	 * an empty string.
	 */
	public static final String				KEY_CACHE_NAME = ContactUsActivity.TAG + ".key_cache_NAME";
	public static final String				KEY_CACHE_EMAIL = ContactUsActivity.TAG + ".key_cache_EMAIL";
	
	/**
	 * Created with the activity. setListeners attaches the handler that receives this controller's
	 * pre-execute, error and result callbacks.
	 */
	private final RequestController			requestController	= new RequestController();
	
	/**
	 * Taken from the Application singleton when the activity is constructed, so values put here
	 * outlive the activity.
	 */
	private final AVMApplicationCache		cache				= Application.getInstance().getApplicationCache();


	private ProgressBarText					actContactUsProgressBarText;
	private LinearLayout					actContactUsContentLinearLayout;
	
	private EditText						actContactUsNameEditText;
	private EditText						actContactUsEmailEditText;
	private EditText						actContactUsSubjectEditText;
	private EditText						actContactUsMessageEditText;
	
	private TextView						sendTextView;
	
	/**
	 * Checks only the name (non-empty) and the email, so the subject and message are sent even
	 * when empty.
	 */
	private DataValidator					dataValidator;
	
	private BaseDialogFragment				infoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_contact_us);

		// Created before setDataValidator, which casts it to InfoDialogFragment, so the builder
		// must produce that type.
		infoDialog = dialogManager.constructDialog(InfoDialogFragmentBuilder.class, new InfoDialogFragment.InfoDialogSettings()
			.setMessage("Please enter required values")
			.setButtonText(new String[] { getString(android.R.string.ok) }));

		// The view fields must be filled before setListeners and setDataValidator dereference
		// them.
		findViews();
		
		setListeners();
		
		setDataValidator();
		
		
		// Prefills from the last validated Send, or an empty string when nothing was stored.
		actContactUsNameEditText.setText(cache.getString(KEY_CACHE_NAME, ""));
		actContactUsEmailEditText.setText(cache.getString(KEY_CACHE_EMAIL, ""));

		setTitle("Contact Us");
		sendTextView.setText("Send");
	}
	
	private void setDataValidator() {
		ComboDecorator comboDecorator = new ComboDecorator();
		comboDecorator.addDecorator(new InfoDialogDecorator((InfoDialogFragment) infoDialog, false));
		
		EmptyValidator emptyValidator = new EmptyValidator();
		dataValidator = new DataValidator(comboDecorator);
		dataValidator.addValidate(actContactUsNameEditText, emptyValidator);
		dataValidator.addValidate(actContactUsEmailEditText, new EmailValidator());
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		Log.d("ContactUsActivity", "setListeners Enter");
		// validateAll decides everything here: when it returns false, nothing is saved or sent.
		sendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ContactUsActivity", "setListeners onClick");
				if(dataValidator.validateAll()) {
					Log.d("ContactUsActivity", "setListeners onClick validateAll dataValidator: " + dataValidator);
					
					// commit is called once, chained on the second put, after both values are put.
					// They are stored before the request starts, so they remain even if the
					// request fails.
					cache.putString(KEY_CACHE_EMAIL, actContactUsEmailEditText.getText().toString());
					cache.putString(KEY_CACHE_NAME, actContactUsNameEditText.getText().toString()).commit();
					
					requestController.executeTaskContactUs(actContactUsNameEditText.getText().toString(),
							actContactUsEmailEditText.getText().toString(),
							actContactUsSubjectEditText.getText().toString(),
							actContactUsMessageEditText.getText().toString());
				}
				
			}
		});

		// onPreExecute shows the progress view for the content layout, and onError and
		// onPostExecute both hide it again before showing a dialog.
		requestController.setTaskContactUsHandler(new ControllerHandler<String, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.d("ContactUsActivity", "setListeners onClick onPreExecute " );
				showProgressBar(actContactUsProgressBarText, actContactUsContentLinearLayout);
			}
			
			@Override
			public void onError(BaseException exception) {
				super.onError(exception);
				Log.d("ContactUsActivity", "setListeners onClick onError_user_msg: " + exception.getUserMessage() + " error_msg: " + exception.getMessage());
				hideProgressBar(actContactUsProgressBarText, actContactUsContentLinearLayout);
				// The activity stays open here, so the user can correct the fields and press Send
				// again.
				dialogManager.showDialog(new ErrorConstructor(exception, ContactUsActivity.this));
			}

			@Override
			protected void onPostExecute(String result) {
				Log.d("ContactUsActivity", "setListeners onClick onPostExecute ");
				hideProgressBar(actContactUsProgressBarText, actContactUsContentLinearLayout);
				
				// Shows the result string with a single OK button. The result handler ignores
				// requestCode and resultCode and finishes the activity on any result.
				dialogManager.showDialog(new MessageConstructor(result, null, 
						new String[] { getString(android.R.string.ok) }, ContactUsActivity.this, "REQUEST_CODE", new HandlerDialogResult() {

							@Override
							public void onDialogResult(String requestCode, byte resultCode, Intent data) {
								finish();
							}
						}));
			}
		});
		
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		
		actContactUsProgressBarText = (ProgressBarText) findViewById(R.id.act_contact_us_progress_bar_text);
		actContactUsContentLinearLayout = (LinearLayout) findViewById(R.id.act_contact_us_content_linear_layout);
		actContactUsNameEditText = (EditText) findViewById(R.id.act_contact_us_name_edit_text);
		actContactUsEmailEditText = (EditText) findViewById(R.id.act_contact_us_email_edit_text);
		actContactUsSubjectEditText = (EditText) findViewById(R.id.act_contact_us_subject_edit_text);
		actContactUsMessageEditText = (EditText) findViewById(R.id.act_contact_us_message_edit_text);
		
		// Send is the right-hand text view of the included header, made visible here.
		sendTextView = (TextView) findViewById(R.id.include_header_text_view_right_text_view);
		sendTextView.setVisibility(View.VISIBLE);
	}
}
