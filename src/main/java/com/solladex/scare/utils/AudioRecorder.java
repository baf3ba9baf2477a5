package com.solladex.scare.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

/**
 * Records the microphone into the own sound file, which ScareActivity plays when "sound" is -1.
 */
public class AudioRecorder {
	/** The one recording file; fixed, so a fresh process finds it without an AudioRecorder. */
	public static String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/scare_recording.3gp";
	private MediaRecorder mRecorder;

	public void startRecording() throws IOException {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.prepare();
		mRecorder.start();
	}

	public void stopRecording() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
	}
}
