/*
 * A compound view that inflates a text label and a progress bar into itself. It offers separate
 * show and hide calls for the whole view, the bar alone and the label alone. Every constructor
 * runs construct, so both child references are set before any of these calls can be made.
 */
package com.belronix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrolix.singapore.R;

public class ProgressView extends RelativeLayout {
	public static final String TAG = ProgressView.class.getSimpleName();
	public static final boolean DEBUG = false;
	private TextView tv;
	private ProgressBar progressBar;

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

	public ProgressView(Context context) {
		super(context);
		construct(context);
	}
	
	/**
	 * Inflating with this as the root attaches the children directly to this layout. The lookups
	 * that follow need the layout to define the ids text and progress_bar; otherwise the fields
	 * stay null and the toggles and setText fail.
	 */
	public void construct(Context context){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.progress_view, this);
		tv = (TextView) findViewById(R.id.text);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
	
	public void hideProgressBar(){
		progressBar.setVisibility(View.GONE);
	}
	
	public void hideText(){
		tv.setVisibility(View.GONE);
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	public void showProgressBar(){
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void showText(){
		tv.setVisibility(View.VISIBLE);
	}
	
	public void setText(String text){
		tv.setText(text);
	}
}
