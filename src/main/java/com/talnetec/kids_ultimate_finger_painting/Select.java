/*
 * Shows a menu of four buttons. Each button's background is tinted by a color filter, and each
 * click launches another activity by action string. Every click also sets RESULT_CANCELED with no
 * data, so a caller expecting a result sees it as cancelled. This screen is not finished, so it
 * stays on the back stack.
 */
package com.talnetec.kids_ultimate_finger_painting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Select extends Activity {
	
	Button StartBtn;
	Button AppsBtn;
	Button HowToBtn;
	Button AboutBtn;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select);
	
		StartBtn = (Button) findViewById(R.id.Start);
		// MULTIPLY scales each channel of the background by the filter's channel. For example,
		// 0xff00c000 keeps green at 192/255, about three quarters, and removes red and blue.
		StartBtn.getBackground().setColorFilter(0xff00c000, PorterDuff.Mode.MULTIPLY);
		StartBtn.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	// Implicit intent matched by action name. If no activity declares this action,
		    	// startActivity throws ActivityNotFoundException.
		    	startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.Colorbook"));
		    	setResult(RESULT_CANCELED,null);

		    }
		});
		
		HowToBtn = (Button) findViewById(R.id.HowTo);
		HowToBtn.getBackground().setColorFilter(0xff0000ff, PorterDuff.Mode.MULTIPLY);
		HowToBtn.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.30"));
		    	setResult(RESULT_CANCELED,null);

		    }
		});
		
		AboutBtn = (Button) findViewById(R.id.About);
		AboutBtn.getBackground().setColorFilter(0xffa00000, PorterDuff.Mode.MULTIPLY);
		AboutBtn.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.20"));
		    	setResult(RESULT_CANCELED,null);

		    }
		});
		
		AppsBtn = (Button) findViewById(R.id.Apps);
		AppsBtn.getBackground().setColorFilter(0xffffff00, PorterDuff.Mode.MULTIPLY);
		AppsBtn.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	startActivity(new Intent("com.talnetec.kids_ultimate_finger_painting.40"));
		    	setResult(RESULT_CANCELED,null);

		    }
		});
		
	}
}
