/*
 * Follows a scare from the main screen to the scare screen. pickAndPlay picks a cell and presses
 * Play, which stores the picture in the "scareSettings" preferences and sets an alarm. fireAlarm
 * sends that alarm's PendingIntent and builds the ScareActivity it starts. The tests check the
 * alarm's time, the picture and sound shown, the music volume raised and then restored, and the
 * custom cell's picture loaded from a gallery result. pickAndPlay, fireAlarm, alarms and LAUGH are
 * static so SettingsActivityTest can reuse them.
 */
package com.solladex.scare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.solladex.scare.R;
import com.solladex.scare.utils.CustomGridViewAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * The resource URI the player gets for the built-in laugh; the shadow player's media info must
	 * be registered under exactly this source.
	 */
	static final String LAUGH = "android.resource://com.solladex.scare/" + R.raw.man_laugh_1;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Context context = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = context.getSharedPreferences("scareSettings", Context.MODE_PRIVATE);
	/**
	 * Robolectric's shadow of the application's AlarmManager, which records the alarms that are
	 * set rather than firing them.
	 */
	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}
	private AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void nothingPicked() {
		// selectedIndex is static, so a pick from an earlier test would otherwise carry over.
		CustomGridViewAdapter.selectedIndex = -1;
		// Gives the laugh a 1000 ms length with no preparation delay, so the shadow player accepts
		// and prepares that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LAUGH), new MediaInfo(1000, 0));
	}

	/** Starts the main screen, picks the cell at position and presses Play. */
	static MainActivity pickAndPlay(int position) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((GridView) main.findViewById(R.id.grid_view)).performItemClick(null, position, position);
		main.findViewById(R.id.play_button).performClick();
		// Runs the tasks the click posted to the main looper before the caller inspects the alarm
		// and the preferences.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Fires the scheduled alarm and starts the screen that its PendingIntent opens. */
	static ScareActivity fireAlarm() throws Exception {
		// The PendingIntent starts the scare screen from the application, so the started intent is
		// read from the application's shadow.
		alarms().peekNextScheduledAlarm().operation.send();
		Intent scare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScareActivity.class.getName(), scare.getComponent().getClassName());
		// Builds and sets up the activity with that same intent, as when the alarm fires on a
		// device.
		return Robolectric.buildActivity(ScareActivity.class, scare).setup().get();
	}

	@Test
	public void playSetsTheAlarmThatShowsTheBuiltInPictureLoudlyUntilBack() throws Exception {
		// A 30 second delay, saved the way Settings saves it.
		prefs.edit().putInt("delay", 30).commit();
		// A low music volume, so the test can see it raised to the maximum and then restored.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		MainActivity main = pickAndPlay(2);
		assertEquals(Color.parseColor("#C62828"), MainActivityTest.iconColour(main.findViewById(R.id.play_button)));
		// Position 2 is "Scary 1"; the resource id of its full picture is what gets stored.
		assertEquals(R.drawable.scary1_full, prefs.getInt("image", 0));
		// Play also starts the home screen.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Now plus 30,000 ms, with 1000 ms of tolerance for the time the steps take.
		assertEquals(System.currentTimeMillis() + 30000, alarm.triggerAtTime, 1000);
		main.findViewById(R.id.play_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second press leaves exactly one alarm scheduled, which fireAlarm then sends.
		assertEquals(1, alarms().getScheduledAlarms().size());

		ScareActivity scare = fireAlarm();
		ImageView image = scare.findViewById(R.id.image_view);
		// The top-left pixel of the scary1 picture, which is drawn as the background.
		assertEquals(Color.parseColor("#D32F2F"), ((BitmapDrawable) image.getBackground()).getBitmap().getPixel(0, 0));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(scare, "mp")).isPlaying());
		// Back releases and clears the player and puts the volume back to 3.
		scare.onBackPressed();
		assertNull(ReflectionHelpers.getField(scare, "mp"));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Left some other way, the volume comes back when the sound ends.
		fireAlarm();
		// Idling for 1 second reaches the laugh's registered 1000 ms length, so the sound
		// completes and the volume returns to 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Writes a blank PNG of the given size; the try closes the stream even if compress throws.
	 */
	private static void photo(int width, int height, OutputStream file) throws Exception {
		try (OutputStream out = file) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Picks the custom cell, which opens the gallery, and has the gallery return uri. */
	private void pickFromGallery(MainActivity main, Uri uri) {
		((GridView) main.findViewById(R.id.grid_view)).performItemClick(null, 12, 12);
		// The custom cell asks for any image with request code 1; the test then feeds the given
		// URI back as the result.
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertEquals(1, gallery.requestCode);
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private Bitmap customCell(MainActivity main) {
		GridView grid = main.findViewById(R.id.grid_view);
		ImageView picture = grid.getAdapter().getView(12, null, grid).findViewById(R.id.item_image);
		// Returns null when the cell has no drawable, as after a gallery path that cannot be read.
		return picture.getDrawable() == null ? null : ((BitmapDrawable) picture.getDrawable()).getBitmap();
	}

	@Test
	public void customPictureFromTheGalleryIsShownOnBlack() throws Exception {
		File photo = folder.newFile();
		// A 1280 by 960 landscape photo.
		photo(1280, 960, new FileOutputStream(photo));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		pickFromGallery(main, Uri.fromFile(photo));
		// The cell shows it at 160 by 120, one eighth of each side, so the 4:3 shape is kept.
		assertEquals(160, customCell(main).getWidth());
		assertEquals(120, customCell(main).getHeight());
		// The file's path is saved, so a new main screen loads the same picture.
		assertEquals(photo.getPath(), prefs.getString("path", null));
		assertEquals(160, customCell(Robolectric.setupActivity(MainActivity.class)).getWidth());

		pickAndPlay(12);
		// "image" holds -1 for the custom picture, in place of a resource id.
		assertEquals(-1, prefs.getInt("image", 0));
		ImageView image = fireAlarm().findViewById(R.id.image_view);
		assertEquals(Color.BLACK, ((ColorDrawable) image.getBackground()).getColor());
		// The scare screen draws a larger copy, 320 wide or a quarter of the 1280 original, on
		// black.
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void galleryPathComesFromTheMediaStoreOrTheUri() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "tall.png");
		// A MediaStore row whose content URI is handed back as the gallery pick, so the picture's
		// path must be found through that row.
		Uri media = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// A 960 by 1280 portrait picture, written through the content resolver.
		photo(960, 1280, context.getContentResolver().openOutputStream(media));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		pickFromGallery(main, media);
		// A portrait picture keeps its shape in the cell: 120 wide and 160 high.
		assertEquals(120, customCell(main).getWidth());
		assertEquals(160, customCell(main).getHeight());
		// A gallery entry with no row keeps the picture and its path.
		String path = prefs.getString("path", null);
		// Id 999 has no row in the MediaStore.
		pickFromGallery(main, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999));
		assertEquals(120, customCell(main).getWidth());
		assertEquals(path, prefs.getString("path", null));
		// A path that cannot be read leaves the cell without a picture.
		pickFromGallery(main, Uri.fromFile(new File(folder.getRoot(), "gone.png")));
		assertNull(customCell(main));
	}
}
