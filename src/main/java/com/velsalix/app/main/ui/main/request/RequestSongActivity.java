/*
 * Collects a name, location, email, song and comment, validates them and sends them through a
 * RequestController while a progress view stands in for the form. onCreate builds the info dialog
 * before setDataValidator casts and wraps it, and it looks up the views before setListeners and
 * setDataValidator use them. A validated Send stores the name and email in the application cache
 * under this class's own keys; this screen writes them but does not read them back. The controller
 * handler toggles the progress view and shows an error dialog on failure. On success it shows the
 * result string and finishes once that dialog returns.
 */
package com.velsalix.app.main.ui.main.request;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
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
 * RequestSongActivity is the Activity used to request a song through the web service.
 *
 *
 */
public class RequestSongActivity extends BaseActivity {

	private static final String	TAG	= "com.velsalix.app.main.ui.main.request.RequestSongActivity";
	
	/**
	 * Prefixed with this class's TAG, so these keys differ from ContactUsActivity's despite having
	 * the same suffixes.
	 */
	public static final String				KEY_CACHE_NAME = RequestSongActivity.TAG + ".key_cache_NAME";
	public static final String				KEY_CACHE_EMAIL = RequestSongActivity.TAG + ".key_cache_EMAIL";
	
	/**
	 * setListeners attaches the request handler that receives this controller's callbacks.
	 */
	private final RequestController			requestController	= new RequestController();
	private final AVMApplicationCache		cache				= Application.getInstance().getApplicationCache();

	private ProgressBarText					actRequestSongProgressBarText;
	private EditText						actRequestSongNameEditText;
	private EditText						actRequestSongLocationEditText;
	private EditText						actRequestSongEmailEditText;
	private EditText						actRequestSongSongEditText;
	/**
	 * The only input with no validator, so an empty comment is sent as an empty string.
	 */
	private EditText						commentEditText;
	
	private TextView						sendTextView;
	
	private LinearLayout					contentLinearLayout;
	
	private DataValidator					dataValidator;
	
	private BaseDialogFragment				infoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_request_song);

		// Must exist before setDataValidator casts it to InfoDialogFragment.
		infoDialog = dialogManager.constructDialog(InfoDialogFragmentBuilder.class, new InfoDialogFragment.InfoDialogSettings()
			.setMessage("Please enter required values")
			.setButtonText(new String[] { getString(android.R.string.ok) }));
		
		// Runs before setListeners, setDataValidator and the setText call, all of which use the
		// looked-up fields.
		findViews();
		
		setTitle("Request Song");
		
		setListeners();
		
		setDataValidator();
		
		sendTextView.setText("Send");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home item closes the screen directly, and any other item goes to the
		// superclass.
		if(item.getItemId() == android.R.id.home) {
			finish();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Name, location and song share one EmptyValidator instance, and the email uses
	 * EmailValidator.
	 */
	private void setDataValidator() {
		ComboDecorator comboDecorator = new ComboDecorator();
		comboDecorator.addDecorator(new InfoDialogDecorator((InfoDialogFragment) infoDialog, false));
		
		EmptyValidator emptyValidator = new EmptyValidator();
		dataValidator = new DataValidator(comboDecorator);
		dataValidator.addValidate(actRequestSongNameEditText, emptyValidator);
		dataValidator.addValidate(actRequestSongLocationEditText, emptyValidator);
		dataValidator.addValidate(actRequestSongEmailEditText, new EmailValidator());
		dataValidator.addValidate(actRequestSongSongEditText, emptyValidator);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		sendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are cached and the request started only when every registered field
				// passes.
				if(dataValidator.validateAll()) {
					// One commit, chained on the second put, follows both puts. The values are
					// stored before the request, so they remain if it fails.
					cache.putString(KEY_CACHE_EMAIL, actRequestSongEmailEditText.getText().toString());
					cache.putString(KEY_CACHE_NAME, actRequestSongNameEditText.getText().toString()).commit();
					
					// Values go positionally as name, location, email, song, comment.
					requestController.executeTaskRequest(actRequestSongNameEditText.getText().toString(),
							actRequestSongLocationEditText.getText().toString(),
							actRequestSongEmailEditText.getText().toString(),
							actRequestSongSongEditText.getText().toString(),
							commentEditText.getText().toString());
				}
			}
		});
		
		// onPreExecute shows the progress view for the content layout, and onError and
		// onPostExecute both hide it before showing a dialog.
		requestController.setTaskRequestHandler(new ControllerHandler<String, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressBar(actRequestSongProgressBarText, contentLinearLayout);
			}
			
			@Override
			public void onError(BaseException exception) {
				super.onError(exception);
				hideProgressBar(actRequestSongProgressBarText, contentLinearLayout);
				// There is no finish here, so the form stays open for another Send.
				dialogManager.showDialog(new ErrorConstructor(exception, RequestSongActivity.this));
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressBar(actRequestSongProgressBarText, contentLinearLayout);
				
				// The result string is shown with one OK button. Whatever the result code, the
				// handler logs it and finishes the activity.
				dialogManager.showDialog(new MessageConstructor(result, null, 
						new String[] { getString(android.R.string.ok) }, RequestSongActivity.this, "REQUEST_CODE", new HandlerDialogResult() {

							@Override
							public void onDialogResult(String requestCode, byte resultCode, Intent data) {
								Log.d("RequestSongActivity", " requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
								finish();
							}
				}));
			}
		});
		
	}
	
	@Override
	protected void findViews() {
		super.findViews();

		actRequestSongProgressBarText = (ProgressBarText) findViewById(R.id.act_request_song_progress_bar_text);
		actRequestSongNameEditText = (EditText) findViewById(R.id.act_request_song_name_edit_text);
		actRequestSongLocationEditText = (EditText) findViewById(R.id.act_request_song_location_edit_text);
		actRequestSongEmailEditText = (EditText) findViewById(R.id.act_request_song_email_edit_text);
		actRequestSongSongEditText = (EditText) findViewById(R.id.act_request_song_song_edit_text);
		commentEditText = (EditText) findViewById(R.id.act_request_song_comment_edit_text);
		
		// The header's right-hand text view serves as Send, and its visibility is not changed
		// here.
		sendTextView = (TextView) findViewById(R.id.include_header_text_view_right_text_view);
		
		contentLinearLayout = (LinearLayout) findViewById(R.id.act_request_song_content_linear_layout);
	}
}
