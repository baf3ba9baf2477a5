/*
 * Shows a grid of twelve built-in scare pictures plus a last custom slot, and saves the chosen
 * picture to the "scareSettings" preferences, which ScareActivity reads. Tapping a tile enables
 * the play button. Play turns the static CustomGridViewAdapter.selectedIndex into a drawable id
 * through chooseResource, saves it under "image", and broadcasts to ScareReceiver. Tapping the
 * custom slot opens a content picker. The returned file is decoded by processCustom into a
 * thumbnail and a full bitmap, and its path is stored under "path". The screen also loads a banner
 * and an interstitial ad, may show a StartApp splash, and runs the options menu actions.
 */
package com.solladex.scare.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solladex.scare.R;
import com.solladex.scare.receiver.ScareReceiver;
import com.solladex.scare.utils.AppRater;
import com.solladex.scare.utils.CustomGridViewAdapter;
import com.solladex.scare.utils.Item;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

/**
 * The grid order, chooseResource's switch and the last-slot checks must stay aligned, so adding a
 * picture means updating all three.
 */
public class MainActivity extends AppCompatActivity {
	/** Whether this distribution is the Google build. */
	public static final boolean IS_GOOGLE = true;
	/**
	 * Indices 0 to 11 hold the built-in pictures in chooseResource order, and index 12 (size - 1)
	 * is always the custom slot.
	 */
	private ArrayList<Item> gridArray = new ArrayList<Item>();
	/**
	 * customImg is the full-size decode of the custom file and is recycled before it is replaced;
	 * customIcon is the downsampled grid thumbnail.
	 */
	private Bitmap customImg, customIcon;
	private CustomGridViewAdapter customGridAdapter;
	private GridView gridView;
	/**
	 * Seconds are not implied here; the only use is the test delay > 0, which sends the user to
	 * the home screen after play. It is re-read in onResume so changes made in settings apply.
	 */
	private int delay;
	private SharedPreferences prefs;
	private ImageButton playButton;
	/**
	 * Holds either a drawable id or -1 for the custom picture, and is persisted under "image" by
	 * saveResource.
	 */
	private int pictureResourceId;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Need to do this before setting view content...
        StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
        // With automatic interstitials and the splash turned off, StartApp ads appear only through
        // the explicit showSplash and showAd calls below.
        StartAppAd.disableAutoInterstitial();
        StartAppAd.disableSplash();

        setupStatusBar();
		setContentView(R.layout.activity_main);
        setupActionBar();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// ScareActivity opens the same preferences file, so keys written here ("image", "path")
		// are what it displays.
		prefs = getSharedPreferences("scareSettings", MODE_PRIVATE);
		delay = prefs.getInt("delay", 0);
		// This default matches chooseResource's default branch and ScareActivity's own fallback.
		pictureResourceId = prefs.getInt("image", R.drawable.scary2_full);
		playButton = (ImageButton) findViewById(R.id.play_button);
		// Stays disabled until a grid tile is tapped (see onItemClick) or onResume finds a stored
		// selection.
		playButton.setEnabled(false);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (playButton.getDrawable().equals(getResources().getDrawable(R.drawable.play))) {
					playButton.setImageResource(R.drawable.play);
				} else {
					playButton.setImageResource(R.drawable.stop);
				}
				// Example: tapping the fourth tile leaves selectedIndex at 3, so the saved id is
				// scary2_full; the custom slot at index 12 yields -1.
				pictureResourceId = chooseResource(CustomGridViewAdapter.selectedIndex);
				// commit writes synchronously, so the preferences already hold the new picture
				// when the broadcast below is sent.
				saveResource();

				// broadcast to the receiver that triggers the scare
				Intent i = new Intent("com.solladex.scare.trigger.broadcast");
				// Setting the class makes the broadcast explicit, so only ScareReceiver gets it.
				i.setClass(MainActivity.this, ScareReceiver.class);
				sendBroadcast(i);

				// With no delay the user stays on this screen.
				if (delay > 0) {
					// go to the home screen while waiting for the delay
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}

			}
		});

		// grid view initial load
		BitmapFactory.Options options = new BitmapFactory.Options();
		// One options object is shared by every built-in decode below.
		options.inPurgeable = true;
		Bitmap one = BitmapFactory.decodeResource(getResources(), R.drawable.ghost1, options);
		Bitmap two = BitmapFactory.decodeResource(getResources(), R.drawable.ghost2, options);
		Bitmap three = BitmapFactory.decodeResource(getResources(), R.drawable.scary1, options);
		Bitmap four = BitmapFactory.decodeResource(getResources(), R.drawable.scary2, options);
		Bitmap five = BitmapFactory.decodeResource(getResources(), R.drawable.zombie1, options);
		Bitmap six = BitmapFactory.decodeResource(getResources(), R.drawable.creepy1, options);
		Bitmap seven = BitmapFactory.decodeResource(getResources(), R.drawable.creepy2, options);
		Bitmap eight = BitmapFactory.decodeResource(getResources(), R.drawable.vampire, options);
		Bitmap nine = BitmapFactory.decodeResource(getResources(), R.drawable.skull1, options);
		Bitmap ten = BitmapFactory.decodeResource(getResources(), R.drawable.skull2, options);
		Bitmap eleven = BitmapFactory.decodeResource(getResources(), R.drawable.clown1, options);
		Bitmap twelve = BitmapFactory.decodeResource(getResources(), R.drawable.clown2, options);
		// The add order here defines the indices that chooseResource maps to full-size drawables.
		gridArray.add(new Item(one, getResources().getString(R.string.ghost_1_string)));
		gridArray.add(new Item(two, getResources().getString(R.string.ghost_2_string)));
		gridArray.add(new Item(three, getResources().getString(R.string.scary_1_string)));
		gridArray.add(new Item(four, getResources().getString(R.string.scary_2_string)));
		gridArray.add(new Item(five, getResources().getString(R.string.zombie_string)));
		gridArray.add(new Item(six, getResources().getString(R.string.creepy_1_string)));
		gridArray.add(new Item(seven, getResources().getString(R.string.creepy_2_string)));
		gridArray.add(new Item(eight, getResources().getString(R.string.vampire_string)));
		gridArray.add(new Item(nine, getResources().getString(R.string.skull_1_string)));
		gridArray.add(new Item(ten, getResources().getString(R.string.skull_2_string)));
		gridArray.add(new Item(eleven, getResources().getString(R.string.clown_1_string)));
		gridArray.add(new Item(twelve, getResources().getString(R.string.clown_2_string)));

		// load previous custom image if exists
		if (customIcon != null) {
			gridArray.add(new Item(customIcon, getResources().getString(R.string.custom_string)));
		} else if (prefs.getString("path", null) != null) {
			final String path = prefs.getString("path", null);
			// Rebuilds the thumbnail from the stored path and rewrites the same path. If the file
			// can no longer be decoded, customIcon is null and the tile gets no image.
			processCustom(path);
			gridArray.add(new Item(customIcon, getResources().getString(R.string.custom_string)));
		} else {
			// Load first gallery icon
			Bitmap gal = BitmapFactory.decodeResource(getResources(), R.drawable.gallery_icon, options);
			// The gallery icon keeps the last slot working as the picker entry until a custom
			// image exists.
			gridArray.add(new Item(gal, getResources().getString(R.string.custom_string)));
		}

		gridView = (GridView) findViewById(R.id.grid_view);
		customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
		gridView.setAdapter(customGridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				playButton.setEnabled(true);
				// The selection is recorded before the picker opens, so a later play with the
				// custom slot selected maps to -1.
				customGridAdapter.setSelectedIndex(position);

				// Example: with 13 items, position 12 opens the picker and positions 0 to 11 only
				// select.
				if (position == gridArray.size() - 1) {
					// Start new Intent to choose gallery image
					Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
					gallery.setType("image/*");
					// Request code 1 is the only code onActivityResult acts on.
					startActivityForResult(gallery, 1);
				}
			}
		});

        AdView adView = (AdView) this.findViewById(R.id.adMobView);
        // The same request is reused for the banner, the first interstitial load and every reload
        // after an interstitial closes.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close keeps an interstitial ready for the next settings
                // tap.
                interstitialAd.loadAd(adRequest);
            }
        });

        // The StartApp splash is shown only when AppRater's app_launched returns false.
        if (!AppRater.getAppRater().app_launched(this)) {
            StartAppAd.showSplash(this, savedInstanceState);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes skip straight to the super call.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri selectedImageUri = null;

			if (data != null) {
				selectedImageUri = data.getData();
			}

			String selectedImagePath;
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			if (selectedImageUri != null) { // obtain path
				// Gallery URIs resolve to a file path through the DATA column. When the query
				// gives no cursor, the URI's own path is used as the file path; with no row or no
				// path the previous picture stays.
				Cursor cursor = this.managedQuery(selectedImageUri, filePathColumn, null, null, null);
				if(cursor!=null) {
					// getColumnIndexOrThrow throws if the provider's cursor lacks the DATA column.
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					selectedImagePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				} else {//it is File manager uri
					selectedImagePath = selectedImageUri.getPath();
				}

				if (selectedImagePath != null) {
					// Resize image and write preferences
					processCustom(selectedImagePath);

					// The last grid item is the custom slot. Resetting the adapter makes the grid
					// redraw with the new thumbnail.
					Item item = gridArray.get(gridArray.size() - 1);
					item.setImage(customIcon);
					if (gridView != null) {
						gridView.setAdapter(customGridAdapter);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Persists the current picture id whenever the screen leaves the foreground, including the
		// trip to the home screen after play.
		saveResource();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();

		// resume state of activity after screen has shown
		delay = prefs.getInt("delay", 0);

		// Toggles state of button only if image has been clicked
		if (gridView != null) {
			// selectedIndex is static, so a selection survives across activity instances; -1 means
			// nothing is selected, and play is disabled.
			if (CustomGridViewAdapter.selectedIndex == -1) {
				gridView.invalidateViews();
				gridView.setEnabled(true);
				if (playButton != null) {
					playButton.setEnabled(false);
				}
			} else {
				playButton.setEnabled(true);
				gridView.setEnabled(true);
			}
			// The button icon is reset to play on every resume.
			playButton.setImageResource(R.drawable.play);
		}
	}

	/**
	 * Maps a grid index to the full-size drawable shown by ScareActivity. Index 12 maps to -1 for
	 * the custom picture, and any other value, including -1 when nothing is selected, falls back
	 * to scary2_full.
	 */
	private int chooseResource(int index) {
		int resourceNum;
		switch (index) {
		case 0:
			resourceNum = R.drawable.ghost1_full;
			break;
		case 1:
			resourceNum = R.drawable.ghost2_full;
			break;
		case 2:
			resourceNum = R.drawable.scary1_full;
			break;
		case 3:
			resourceNum = R.drawable.scary2_full;
			break;
		case 4:
			resourceNum = R.drawable.zombie1_full;
			break;
		case 5:
			resourceNum = R.drawable.creepy1_full;
			break;
		case 6:
			resourceNum = R.drawable.creepy2_full;
			break;
		case 7:
			resourceNum = R.drawable.vampire_full;
			break;
		case 8:
			resourceNum = R.drawable.skull1_full;
			break;
		case 9:
			resourceNum = R.drawable.skull2_full;
			break;
		case 10:
			resourceNum = R.drawable.clown1_full;
			break;
		case 11:
			resourceNum = R.drawable.clown2_full;
			break;
		// ScareActivity treats -1 as a signal to load the file stored under "path" instead of a
		// drawable.
		case 12:// custom image -> -1
			resourceNum = -1;
			break;
		default:
			// scary2 (default)
			resourceNum = R.drawable.scary2_full;
			break;
		}
		return resourceNum;
	}

	/**
	 * Builds the grid thumbnail and the full bitmap from a file, then stores the path. Example: a
	 * 1280x960 photo is wider than tall, so round(960/96) = 10, rounded down to a power of 2: 8,
	 * giving 160x120. A 960x1280 photo gives round(960/64) = 15, rounded down to 8, so 120x160.
	 */
	private void processCustom(String path) {

		// Calculate scale factor
		int targetW = 64;
		// The thumbnail target is 64 wide by 96 tall; images already within both bounds keep a
		// scale factor of 1.
		int targetH = 96;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inPurgeable = true;
		bmOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		int scaleFactor = 1;
		if ((photoH > targetH) || (photoW > targetW)) {
			if (photoW > photoH) {
				// Wider-than-tall images are scaled by height against 96, and the rest by width
				// against 64.
				scaleFactor = Math.round((float) photoH / (float) targetH);
			} else {
				scaleFactor = Math.round((float) photoW / (float) targetW);
			}
		}
		// Set bitmap options to scale the image(s)
		bmOptions.inSampleSize = Integer.highestOneBit(scaleFactor);
		// This second decode of the same file produces the thumbnail at the chosen sample size.
		bmOptions.inJustDecodeBounds = false;
		customIcon = BitmapFactory.decodeFile(path, bmOptions);
		// A sample size of 0 is treated like 1, so customImg is decoded at full resolution.
		bmOptions.inSampleSize = 0;
		// Free previous image if exists
		if (customImg != null) {
			// Recycling frees the old full bitmap's pixels before the reference is overwritten.
			customImg.recycle();
		}
		customImg = BitmapFactory.decodeFile(path, bmOptions);
		// Write preferences with bitmap from gallery via path name
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("path", path);
		// commit is synchronous, so the path is on disk before onCreate or ScareActivity reads it.
		editor.commit();

	}

	/**
	 * Writes pictureResourceId, which may be -1 for the custom picture, under "image".
	 */
	private void saveResource() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("image", pictureResourceId);
		editor.commit();

	}

	/**
	 * For "com.solladex.scare" this gives "solladex". The segment after "com." must be followed by
	 * a '.', otherwise substring throws.
	 */
	public static String getPubName(Context context) {
		String my_package = context.getPackageName();
		// If the name has no "com.", indexOf gives -1, so the cut starts at index 3.
		String tmp = my_package.substring(my_package.indexOf("com.") + 4);
		return tmp.substring(0, tmp.indexOf("."));
	}

    /**
     * Sets the status bar color on Lollipop. No-op on pre-Lollipop devices.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
    }
    /**
     * Colours the whole title white through a span and paints the bar in the primary colour;
     * nothing happens when there is no action bar.
     */
    private void setupActionBar(){
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Spannable title = new SpannableString(ab.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ab.setTitle(title);
            ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.primary)));
        }
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean handled = false;
		int id = item.getItemId();
		switch (id){
			// The interstitial is shown only once loaded; otherwise a StartApp ad is shown
			// instead.
			case R.id.action_settings:
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                if ((interstitialAd != null) && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    StartAppAd.showAd(this);
                }
				break;
			case R.id.action_more_games:
				// The store search uses the publisher segment taken from the package name by
				// getPubName.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://search?q=pub:" + getPubName(MainActivity.this))));
				} catch (ActivityNotFoundException e) {
					// no app store on this device
				}
				break;
			case R.id.action_share:
				// labelRes is the string resource of the application label, which becomes the
				// start of the shared text.
				int stringId = getApplicationInfo().labelRes;
				String prog_name = getString(stringId);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = prog_name + ": market://details?id=" + getPackageName();
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, ""));
				// falls through to the default handling
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		// Settings and more games return false because they break before the default branch; share
		// and unknown items return the superclass result.
		return handled;
	}

}
