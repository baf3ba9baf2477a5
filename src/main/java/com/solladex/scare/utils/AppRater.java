package com.solladex.scare.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solladex.scare.R;

/**
 * This class is an utility that defines a set of operations that enables to rate
 * (give feedback to) the application itself.
 *
 */

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 1;
	private final static int LAUNCHES_UNTIL_PROMPT = 5;
	public static AppRater theAppRater = null;
	
    /**
     * Returning current instance of the AppRater or create one if it has not
     * created yet.
     * 
     * @return the current instance of the AppRater. 
     */
	public static AppRater getAppRater(){
		// Created on the first call and reused by every later caller.
		if(theAppRater == null){
			theAppRater = new AppRater();
		}
		return theAppRater;
	}
	
	/**
	 * This function check to see whether the dialog should be shown or not.
	 * if the user decided not to view the dialog again or not a certain
	 * number of days has passed. 
	 * 
	 * @param mContext current application context.
	 * @return true if the dialog has shown, otherwise false.
	 */
	public boolean app_launched(Context mContext) {
		boolean showDialog = false;
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once any choice has set this flag, launches are no longer counted and false is returned.
		if (prefs.getBoolean("dontshowagain", false)) {
			return showDialog;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch was stored yet, so the date is written only once.
		if(date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		// Wait at least X days before opening
		if(launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// One day is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
			if(System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext,editor);
				showDialog = true;
			}
		}
		// The dialog keeps this editor and its buttons commit it again later; this commit stores
		// the launch count and first-launch date right away.
		editor.commit();
		return showDialog;
	}

	/**
	 * Show the rating bar to user. If he/she decided not to show it again, 
	 * change the editor. This is a customized dialog bar.
	 * @param mContext current application context.
	 * @param editor preference editor that tells whether to show this dialog in 
	 * the future or not.
	 */
	public void showRateDialog(Context mContext, SharedPreferences.Editor editor) {
		final String packageName = mContext.getPackageName();
		final Dialog dialog = new Dialog(mContext);
		
		// Window features must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.rate_layout);
		dialog.setTitle(mContext.getString(mContext.getApplicationInfo().labelRes));
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mContext.getApplicationInfo().icon);
		
		// Upset smiley
		ImageButton buttonSad = (ImageButton) dialog.findViewById(R.id.button_sad);
		buttonSad.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Start email intent
		    	sendEmail(mContext);
		    	
		    	// With a null editor the choice is not saved, so the dialog can return on the next
		    	// qualifying launch.
		    	if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				
				Toast.makeText(mContext,
						mContext.getResources().getString(
								R.string.feedback_string),
								Toast.LENGTH_LONG).show();
		    }
		});
		
		// Neutral smiley
		ImageButton buttonNeutral = (ImageButton) dialog.findViewById(R.id.button_neutral);
		buttonNeutral.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Start email intent
		    	sendEmail(mContext);
		    	
		    	if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				
				Toast.makeText(mContext,
						mContext.getResources().getString(
								R.string.feedback_string),
								Toast.LENGTH_LONG).show();
		    }
		});
		
		// Satisfied smiley
		ImageButton buttonHappy = (ImageButton) dialog.findViewById(R.id.button_happy);
		buttonHappy.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	try {
		    		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		    	} catch (ActivityNotFoundException e) {
		    		// no app store to rate in: the dialog stays open for another answer
		    		return;
		    	}
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				
				Toast.makeText(mContext,
						mContext.getResources().getString(
								R.string.rate_question),
								Toast.LENGTH_LONG).show();
		    }
		});
		
		// Remind me later
		Button remindMe = (Button) dialog.findViewById(R.id.button_later);
		// Leaves the flag unset; the thresholds are already met, so the dialog shows again on the
		// next launch.
		remindMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Don't ask again
		Button noMoreButton = (Button) dialog.findViewById(R.id.button_never);
		noMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
   	 * Start an intent that sends a feedback email.
   	 * @param context current application context.
   	 */
	public static void sendEmail(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
    	String subject = context.getResources().getString(R.string.app_name) + " (" + context.getPackageName() + ")";
		String text = "";
		
		// The body is empty, so the email client opens with only the address and subject filled
		// in.
		String uriText = "mailto:" + "feedback@rater.example" +
		  "?subject=" + subject +
		  "&body=" + text; 
    	
    	Uri uri = Uri.parse(uriText); 
    	intent.setData(uri); 
    	context.startActivity(intent);
	}
}
