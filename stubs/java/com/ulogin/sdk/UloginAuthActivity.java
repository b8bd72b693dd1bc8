/*
 * Stand-in for uLogin's sign-in activity: no sign-in service is reached. It asks the user for
 * each field requested (the EditText's tag is the field's name) and returns what was typed as
 * the userdata map on OK; leaving it returns the map {error=canceled}.
 */
package com.ulogin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UloginAuthActivity extends Activity {

	private final List<EditText> edits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		List<String> names = new ArrayList<String>(getIntent().getStringArrayListExtra("com.ulogin.sdk.fields"));
		names.addAll(getIntent().getStringArrayListExtra("com.ulogin.sdk.optional"));
		for (String name : names) {
			if (name.length() == 0) {
				continue;
			}
			TextView label = new TextView(this);
			label.setText(name);
			layout.addView(label);
			EditText edit = new EditText(this);
			edit.setTag(name);
			layout.addView(edit);
			edits.add(edit);
		}
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> userdata = new HashMap<String, String>();
				for (EditText edit : edits) {
					userdata.put((String) edit.getTag(), edit.getText().toString());
				}
				setResult(RESULT_OK, new Intent().putExtra("com.ulogin.sdk.userdata", userdata));
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
		HashMap<String, String> canceled = new HashMap<String, String>();
		canceled.put("error", "canceled");
		setResult(RESULT_CANCELED, new Intent().putExtra("com.ulogin.sdk.userdata", canceled));
	}
}
