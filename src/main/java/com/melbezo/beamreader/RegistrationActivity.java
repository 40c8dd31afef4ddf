/*
 * Shows the registration layout in a full-screen window without a title bar and keeps references
 * to its first name, last name and email fields.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class RegistrationActivity extends Activity{
	Context activity;
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText emailField;

	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		this.activity = this;
		// Window features must be requested before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.registration_view);
		
		this.firstNameField = (EditText) findViewById(R.id.FirstEditText);
		this.lastNameField = (EditText) findViewById(R.id.LastEditText);
		this.emailField = (EditText) findViewById(R.id.EmailEditText);
	}
}
