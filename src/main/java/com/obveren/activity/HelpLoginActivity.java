/*
 * Shows a static help layout; its back button and the system back key both start LoginActivity and
 * end this screen.
 */
package com.obveren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.obveren.R;

public class HelpLoginActivity extends SherlockActivity {
	
	private final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helplogin);
		getSupportActionBar().setTitle(R.string.helpTitle);
		
		Button helpLoginBack = (Button)findViewById(R.id.buttonHelpLoginBack);
		helpLoginBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses onBackPressed so the button and the back key take the same path.
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent login = new Intent(context, LoginActivity.class);
		startActivity(login);
		// Ending this screen keeps it off the back stack behind LoginActivity.
		finish();
	}
}
