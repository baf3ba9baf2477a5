package com.solladex.scare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solladex.scare.R;
import com.solladex.scare.utils.AudioRecorder;

import java.io.IOException;

/**
 * Full-screen scare: shows the saved image and plays the saved sound at maximum music volume. The
 * previous volume is restored on back, when the sound ends and when the screen is destroyed.
 */
public class ScareActivity extends Activity {
	protected int repeat;
	private MediaPlayer mp;
	private Bitmap customImg;
	private SharedPreferences prefs;
	private AudioManager audioManager;
	private int currentVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scare);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Saved before maximizing so onStopButton can put it back.
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

		prefs = getSharedPreferences("scareSettings", MODE_PRIVATE);
		ImageView imgView = (ImageView) findViewById(R.id.image_view);
		int resourceNum = prefs.getInt("image", R.drawable.scary2_full);
		// -1 is the marker chooseResource stores for the custom image.
		if (resourceNum == -1) { // custom image selected on grid
			String picturePath = prefs.getString("path", null); // obtain
																// picture
																// path
			if (picturePath != null) {
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inDither = false;
				bmOptions.inPurgeable = true;
				bmOptions.inInputShareable = true;
				// Decodes at a quarter of the width and height (1/16 of the pixels).
				bmOptions.inSampleSize = 4;
				if (customImg != null && !customImg.isRecycled()) {
					customImg.recycle();
				}
				customImg = BitmapFactory.decodeFile(picturePath, bmOptions);
				if (customImg != null) {
					imgView.setBackgroundColor(Color.BLACK);
					imgView.setImageBitmap(customImg);
				}
			}
		} else {
			imgView.setBackgroundResource(resourceNum);
		}
		// sets sound to play
		int audioClip = prefs.getInt("sound", R.raw.man_laugh_1);
		playSingle(audioClip);
	}

	@Override
	public void onResume() {
		super.onResume();
		// obtains repeating mode from settings
		repeat = prefs.getInt("repeat", 1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onStopButton();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onStopButton();
	}

	private void playSingle(int resourceNum) {
		if (mp == null) {
			createMediaPlayer(resourceNum);
		}
		if (mp != null) {
			mp.setLooping(false);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// repeat is the total number of plays. With 3: the first end restarts and sets
					// 2, the second end restarts and sets 1, and the third end stops.
					if (repeat == 1) { // last play
						onStopButton(); // single play as default
					} else {
						// repeat sound
						mp.start();
						repeat--; // count down the remaining repeats
					}
				}
			});
		}

	}

	private void createMediaPlayer(int resourceNum) {
		// MediaPlayer.create returns null on failure; playSingle checks for that before starting.
		if (resourceNum > -1) {
			mp = MediaPlayer.create(ScareActivity.this, resourceNum);
		} else {
			try {
				mp = new MediaPlayer();
				mp.setDataSource(AudioRecorder.mFileName);
				mp.prepare();

			} catch (IOException e) {
				// recording unavailable: drop the unprepared player
				mp.release();
				mp = null;
			}
		}
	}

	private void onStopButton() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		// Restores the full count so a later playback starts from the setting again.
		repeat = prefs.getInt("repeat", 1); // resets repeats
	}

}
