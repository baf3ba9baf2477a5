package com.solladex.scare.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.solladex.scare.R;
import com.solladex.scare.utils.AudioRecorder;

import java.io.IOException;

/**
 * Settings screen: the delay in seconds, the sound (the built-in laugh or the own recording, -1)
 * and the number of plays in all, each saved at once in the "scareSettings" preferences that
 * ScareReceiver and ScareActivity read. Its button records the own sound.
 */
public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
	private SharedPreferences prefs;
	private Spinner delaySpinner, soundSpinner, repeatSpinner;
	private AudioRecorder recorder = new AudioRecorder();
	private boolean recording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		prefs = getSharedPreferences("scareSettings", MODE_PRIVATE);
		delaySpinner = showSaved(R.id.delay_spinner, "" + prefs.getInt("delay", 0));
		// The second sound entry is the own recording.
		soundSpinner = showSaved(R.id.sound_spinner, getResources().getStringArray(R.array.sounds)[
				prefs.getInt("sound", R.raw.man_laugh_1) == -1 ? 1 : 0]);
		repeatSpinner = showSaved(R.id.repeat_spinner, "" + prefs.getInt("repeat", 1));

		final Button recordButton = (Button) findViewById(R.id.record_button);
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (recording) {
						recorder.stopRecording();
					} else {
						recorder.startRecording();
					}
					recording = !recording;
					recordButton.setText(recording ? R.string.stop_record_string : R.string.record_string);
				} catch (IOException e) {
					Toast.makeText(SettingsActivity.this, e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** Selects the entry that reads value and saves every later choice. */
	private Spinner showSaved(int id, String value) {
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(value));
		spinner.setOnItemSelectedListener(this);
		return spinner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("delay", Integer.parseInt(delaySpinner.getSelectedItem().toString()));
		editor.putInt("sound", soundSpinner.getSelectedItemPosition() == 1 ? -1 : R.raw.man_laugh_1);
		editor.putInt("repeat", Integer.parseInt(repeatSpinner.getSelectedItem().toString()));
		editor.commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
