/*
 * Base activity that adds a short-toast helper for one-line user messages.
 */
package com.obrolix.singapore;

import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

public class BaseActivity extends ActionBarActivity {
	public void alert(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
