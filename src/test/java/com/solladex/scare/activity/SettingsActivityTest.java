/*
 * Opens Settings from the main screen's menu, chooses spinner entries and records the own sound.
 * It then plays a scare to check that the chosen delay, sound and play count reach the alarm and
 * the scare screen's player. It reuses PlayTest's pickAndPlay and fireAlarm. Each choose call
 * builds a new SettingsActivity, which reads back the values saved before.
 */
package com.solladex.scare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import com.solladex.scare.R;
import com.solladex.scare.utils.AudioRecorder;
import com.solladex.scare.utils.CustomGridViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Built fresh for each test; its Settings menu item starts the SettingsActivity used here.
	 */
	private MainActivity main;

	@Before
	public void start() {
		CustomGridViewAdapter.selectedIndex = -1;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayTest.LAUGH), new MediaInfo(1000, 0));
		// Both sounds get a 1000 ms length, so the scare screen's player can prepare either one.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioRecorder.mFileName), new MediaInfo(1000, 0));
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** Opens Settings from the menu and chooses the entries at these positions (-1 keeps one). */
	private SettingsActivity choose(int delay, int sound, int repeat) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		int[] ids = { R.id.delay_spinner, R.id.sound_spinner, R.id.repeat_spinner };
		int[] positions = { delay, sound, repeat };
		for (int i = 0; i < ids.length; i++) {
			// -1 leaves that spinner on the entry that showSaved restored from the preferences.
			if (positions[i] >= 0) {
				((Spinner) settings.findViewById(ids[i])).setSelection(positions[i]);
			}
		}
		// Runs any pending selection callbacks, which write every spinner's value to the
		// preferences.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private int selected(SettingsActivity settings, int id) {
		return ((Spinner) settings.findViewById(id)).getSelectedItemPosition();
	}

	/** Picks the first picture, plays, checks the delay, fires the alarm and gives the scare screen's player. */
	private MediaPlayer playAfter(long delay) throws Exception {
		PlayTest.pickAndPlay(0);
		// The alarm must fall delay ms from now, within 500 ms.
		assertEquals(System.currentTimeMillis() + delay, PlayTest.alarms().peekNextScheduledAlarm().triggerAtTime, 500);
		// Null when the scare screen dropped its player.
		return ReflectionHelpers.getField(PlayTest.fireAlarm(), "mp");
	}

	@Test
	public void chosenSettingsAndTheOwnRecordingDriveTheScare() throws Exception {
		SettingsActivity settings = choose(1, 1, 2); // 5 seconds, the own recording, 3 plays
		Button record = settings.findViewById(R.id.record_button);
		record.performClick();
		assertEquals("Stop recording", record.getText());
		// Fetched while recording, because stopRecording sets mRecorder to null.
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(settings, "recorder"), "mRecorder");
		assertEquals(AudioRecorder.mFileName, shadowOf(recorder).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		record.performClick();
		assertEquals("Record own sound", record.getText());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

		MediaPlayer player = playAfter(5000);
		assertEquals(DataSource.toDataSource(AudioRecorder.mFileName), shadowOf(player).getDataSource());
		// Each of the first two completions starts another play.
		shadowOf(player).invokeCompletionListener();
		shadowOf(player).invokeCompletionListener();
		assertTrue(player.isPlaying()); // the third play
		shadowOf(player).invokeCompletionListener();
		// After the third completion, the player is released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		settings = choose(0, 0, -1); // no delay, the laugh
		// The repeat spinner kept position 2, read back from the preferences.
		assertEquals(2, selected(settings, R.id.repeat_spinner));
		assertEquals(DataSource.toDataSource(PlayTest.LAUGH), shadowOf(playAfter(0)).getDataSource());
		settings = choose(-1, -1, -1);
		// With every position -1, each spinner shows what the previous choose saved, which is
		// position 0 for delay and for sound.
		assertEquals(0, selected(settings, R.id.delay_spinner));
		assertEquals(0, selected(settings, R.id.sound_spinner));
	}

	@Test
	public void aMissingRecordingDropsThePlayerAndTheScareStillShows() throws Exception {
		// Setting the recording as the source now throws FileNotFoundException, as for a recording
		// that was never made.
		ShadowMediaPlayer.addException(DataSource.toDataSource(AudioRecorder.mFileName), new FileNotFoundException());
		choose(-1, 1, -1);
		// The player is null, yet fireAlarm has already checked that the scare screen started.
		assertNull(playAfter(0));
	}
}
