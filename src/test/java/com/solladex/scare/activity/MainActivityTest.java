/*
 * Drives the main screen in Robolectric through its grid, menu, rate dialog and Play button,
 * checking each outcome by the intents it starts, the toasts and dialogs it shows and the
 * "apprater" preferences it leaves. Each test builds a fresh MainActivity. The picked cell lives
 * in the static CustomGridViewAdapter.selectedIndex, which the setup clears. The rate tests prime
 * the preferences before each launch. iconColour is shared with PlayTest to tell the play icon
 * from the stop icon.
 */
package com.solladex.scare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.solladex.scare.R;
import com.solladex.scare.utils.CustomGridViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One day in milliseconds, 86,400,000: the age the first launch must reach before the rate
	 * dialog shows.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Holds the rate dialog's launch count, first-launch time and never-again flag; the rate tests
	 * set these and read them back.
	 */
	private SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);

	@Before
	public void nothingPicked() {
		// selectedIndex is static, so a pick made in an earlier test would otherwise carry into
		// this one and leave Play enabled.
		CustomGridViewAdapter.selectedIndex = -1;
	}

	@Test
	public void showsTheTitledGridOfPicturesAndADisabledPlay() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Spanned title = (Spanned) main.getSupportActionBar().getTitle();
		// The action bar title is a Spanned, and its first ForegroundColorSpan must paint it
		// white.
		assertEquals(Color.WHITE, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		GridView grid = main.findViewById(R.id.grid_view);
		String[] names = { "Ghost 1", "Ghost 2", "Scary 1", "Scary 2", "Zombie", "Creepy 1", "Creepy 2",
				"Vampire", "Skull 1", "Skull 2", "Clown 1", "Clown 2", "Custom" };
		// 13 cells: the twelve built-in pictures, then Custom last at position 12.
		assertEquals(names.length, grid.getCount());
		for (int i = 0; i < names.length; i++) {
			TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_text);
			assertEquals(names[i], name.getText());
		}
		ImageView custom = grid.getAdapter().getView(12, null, grid).findViewById(R.id.item_image);
		// With no gallery picture yet, the Custom cell's drawable is 48 pixels wide.
		assertEquals(48, custom.getDrawable().getIntrinsicWidth());
		// Play stays disabled while nothing is picked.
		assertFalse(main.findViewById(R.id.play_button).isEnabled());
	}

	@Test
	public void settingsShowsTheLoadedInterstitialElseStartAppAndOpensSettings() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Taken before the click, because the second half of the test sets this field to null.
		InterstitialAd ad = ReflectionHelpers.getField(main, "interstitialAd");
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// show() marks the ad as not loaded and calls onAdClosed at once, so true here means the
		// close listener loaded a new ad.
		assertTrue(ad.isLoaded()); // loaded again when the shown ad was closed
		// With no interstitial at all, the menu item must still open Settings.
		ReflectionHelpers.setField(main, "interstitialAd", null);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreGamesSearchesThePublisher() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_more_games);
		assertEquals("market://search?q=pub:solladex", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareOffersTheMarketLink() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_share);
		// The started intent is a chooser, and the share itself is carried as its EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("Scare Prank: market://details?id=com.solladex.scare", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateDialogShowsFromTheFifthLaunchADayAfterTheFirst() {
		// Three launches are stored and the first launch was a day ago, so this launch is only the
		// fourth and no dialog shows.
		rater.edit().putLong("launch_count", 3).putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
		// This is now the fifth launch, but the first launch is a minute short of a day old, so
		// there is still no dialog.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY + 60000).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
		// With a full day passed again, the dialog shows, titled with the app's name.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
		Robolectric.setupActivity(MainActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView title = dialog.findViewById(android.R.id.title);
		assertTrue(title.isShown());
		assertEquals("Scare Prank", title.getText());
	}

	@Test
	public void rateDialogButtons() {
		// Sad and neutral each open a mail to send feedback and close the dialog for good.
		for (int face : new int[] { R.id.button_sad, R.id.button_neutral }) {
			MainActivity main = launchWithRateDialog();
			ShadowDialog.getLatestDialog().findViewById(face).performClick();
			assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mailto:"));
			assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
			assertClosed(true);
		}
		MainActivity main = launchWithRateDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_happy).performClick();
		assertEquals("market://details?id=com.solladex.scare", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals("Thank you for rating us!", ShadowToast.getTextOfLatestToast());
		assertClosed(true);
		// Later closes the dialog without setting dontshowagain; never sets it.
		launchWithRateDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_later).performClick();
		assertClosed(false);
		launchWithRateDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_never).performClick();
		assertClosed(true);
	}

	private MainActivity launchWithRateDialog() {
		// clear() drops any dontshowagain left by the previous button. A stored count of 4 makes
		// this the fifth launch, and a first launch at time 1 is long over a day ago, so the
		// dialog shows.
		rater.edit().clear().putLong("launch_count", 4).putLong("date_firstlaunch", 1).commit();
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** The dialog is gone, and shows again on later launches unless dontShowAgain. */
	private void assertClosed(boolean dontShowAgain) {
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(dontShowAgain, rater.getBoolean("dontshowagain", false));
	}

	@Test
	public void resumeKeepsPlayDisabledWhileNothingIsPickedAndResetsItsIcon() {
		// setup() runs create, start and resume; keeping the controller lets the test pause and
		// resume the same instance.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ImageButton play = controller.get().findViewById(R.id.play_button);
		// Resuming with nothing picked must not enable Play.
		controller.pause().resume();
		assertFalse(play.isEnabled());
		((GridView) controller.get().findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		// Pressing Play on a picked cell switches its icon to stop.
		play.performClick();
		assertEquals(Color.parseColor("#C62828"), iconColour(play)); // stop
		// Coming back to the screen turns the icon back to play and keeps Play enabled, since a
		// cell is still picked.
		controller.pause().resume();
		assertTrue(play.isEnabled());
		assertEquals(Color.parseColor("#2E7D32"), iconColour(play)); // play
	}

	static int iconColour(ImageButton button) {
		// Reads one pixel of the button's bitmap; the two icons differ in colour there, so this
		// single pixel tells play from stop.
		return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(10, 28);
	}
}
