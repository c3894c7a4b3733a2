/*
 * Shows a non-cancellable dialog built from the loading layout and returns it; the caller has to
 * dismiss it.
 */
package com.obrolix.singapore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CustomLoadingDialog {
	public static Dialog show(Context context,String textTxt){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.init_dialog, null);
		// With null text, the layout's own label stays as it is; the one-argument overload relies
		// on this.
		if(textTxt!=null){
			TextView text = (TextView)v.findViewById(R.id.txt_loading);
			text.setText(textTxt);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(v);
		builder.setCancelable(false);
		Dialog dialog = builder.show();
		return dialog;
	}
	
	public static Dialog show(Context context){
		return show(context,null);
	}
}
