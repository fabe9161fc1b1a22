/*
 * Sets up the book on the UI thread: a crop-to-fill scale for the 1024×768 pages, two WebViews
 * that share one client and one script bridge, the OBB mount, and the accelerometer and gyroscope
 * listeners. Page script calls the WebAppInterface, whose methods post tasks to uiHandler; those
 * tasks read and write the flags and views kept here. Subclasses supply preferences, purchases and
 * the store. A subclass that sets showingDownload before super.onCreate skips all of this setup,
 * and then onDestroy skips its teardown too.
 */
package com.pelbefen.niko;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;

/**
 * The book: mainWebView shows its pages and menuWebView, on top, its drop-down menu. The pages
 * send their commands through the WebAppInterface bridge, named "Android" in their script.
 */
public abstract class NikoActivity extends Activity {
	// the pages are designed at this size
	static final int PAGE_WIDTH = 1024;
	static final int PAGE_HEIGHT = 768;
	
	/**
	 * Null means there is no expansion file: no mount is requested and sound effects come from the
	 * sfx/ assets.
	 */
	protected String obbFileName;
	String obbPath;
	protected boolean showingDownload;
	boolean muted;
	boolean menuVisible;
	/**
	 * The motion listeners post nothing while this is false; the tests show the page's loaded
	 * command turning it on.
	 */
	boolean sensorEnabled;
	float scale;
	MediaPlayer mediaPlayer;
	WebView mainWebView;
	WebView menuWebView;
	Handler uiHandler;
	ObbMountPollTask pollTask;
	Timer pollTimer;
	StorageManager storageManager;
	Display display;
	
	private WebAppInterface bridge;
	private SensorManager sensorManager;
	private SensorMotionListener accelListener;
	private SensorListener gyroListener;

	protected abstract SharedPreferences getPrefs();

	protected abstract SharedPreferences.Editor getPrefsEditor();

	/**
	 * Restores the purchases; reportFailure tells the user when nothing was found.
	 */
	protected abstract void restorePurchases(boolean reportFailure);

	/**
	 * The page asked for a review.
	 */
	protected abstract void openStorePage();

	/**
	 * The page asked to buy the unlock.
	 */
	protected abstract void buyUnlock();

	public abstract boolean isKindle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every field set below stays null on this path, which is why onDestroy returns early on
		// the same flag.
		if (showingDownload) {
			return;
		}
		uiHandler = new Handler();
		storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		display = getWindowManager().getDefaultDisplay();
		
		// set zoom crop for wide screens: the page fills the screen and the overflow is cropped
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Taking the larger ratio fills the screen in both directions. On 1920×1080, 1920/1024 =
		// 1.875 beats 1080/768 = 1.40625, so scale is 1.875 and the page is 1440 pixels tall, 360
		// more than the screen.
		scale = Math.max(metrics.widthPixels / (float) PAGE_WIDTH, metrics.heightPixels / (float) PAGE_HEIGHT);
		bridge = new WebAppInterface(this);
		// This is the page-pixel offset that centres the page, negative when the page is cropped.
		// In the 1920×1080 case bumpX = (1024 − 1024) / 2 = 0 and bumpY = (576 − 768) / 2 = −96,
		// which scalePixels turns into −180 screen pixels, half the overflow.
		bridge.bumpX = (int) ((metrics.widthPixels / scale - PAGE_WIDTH) / 2);
		bridge.bumpY = (int) ((metrics.heightPixels / scale - PAGE_HEIGHT) / 2);
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setId(ViewIds.mainLayout);
		NikoWebViewClient webClient = new NikoWebViewClient(this);
		
		mainWebView = new WebView(this);
		mainWebView.setVisibility(View.INVISIBLE);
		setUpWebView(mainWebView, webClient);
		layout.addView(mainWebView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// the menu waits above the screen and slides down into view
		menuWebView = new WebView(this);
		menuWebView.setBackgroundColor(Color.TRANSPARENT);
		menuWebView.setVisibility(View.INVISIBLE);
		menuWebView.setOnTouchListener(new GestureTouchListener(this));
		setUpWebView(menuWebView, webClient);
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The menu is added after mainWebView so it draws on top. Its top 100 dp sit above the
		// screen, and the tests show a show slide moving it down by the same 100 dp.
		menuParams.topMargin = -Math.round(dpToPx(100));
		layout.addView(menuWebView, menuParams);
		setContentView(layout);
		
		mainWebView.loadUrl("file:///android_asset/index.html");
		menuWebView.loadUrl("file:///android_asset/menu.html");
		
		if (obbFileName != null) {
			mountObb();
		}
		
		int orientation = getResources().getConfiguration().orientation;
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelListener = new SensorMotionListener(this, orientation);
		gyroListener = new SensorListener(this, orientation);
		sensorManager.registerListener(accelListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(gyroListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
	}
	
	private void setUpWebView(WebView webView, NikoWebViewClient webClient) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new SilentChromeClient(this));
		// Both WebViews get the same bridge object, so menu and page commands share its player,
		// sounds and flags.
		webView.addJavascriptInterface(bridge, "Android");
	}

	void mountObb() {
		storageManager.mountObb(obbFileName, null, new ObbStateListener(this));
	}

	/**
	 * Loads a URL in mainWebView; callable from any thread.
	 */
	protected void loadPage(String url) {
		runOnUiThread(new PageLoadTask(this, url));
	}

	int scalePixels(int pixels) {
		// Converts page pixels to screen pixels, rounded: with scale 1.875, 320 becomes 600.
		return Math.round(pixels * scale);
	}

	float dpToPx(int dp) {
		return dp * getResources().getDisplayMetrics().density;
	}

	/**
	 * Tells the page whether the unlock is sold here.
	 */
	void notifyInappState() {
		loadPage("javascript:inappState(" + Boolean.toString(!isKindle()) + ");");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (showingDownload) {
			return;
		}
		sensorManager.unregisterListener(accelListener);
		sensorManager.unregisterListener(gyroListener);
		if (pollTask != null) {
			pollTask.cancel();
		}
		// The bridge builds both of these with itself, so they are released unconditionally.
		bridge.player.release();
		bridge.soundPool.release();
		if (bridge.videoView != null) {
			bridge.videoView.releasePlayer();
		}
		if (obbFileName != null) {
			storageManager.unmountObb(obbFileName, false, new ObbStateNoOpListener(this));
		}
	}

	/**
	 * The bridge the pages call. Each call hands its work to the UI thread.
	 */
	public static class WebAppInterface {
		final NikoActivity activity;
		final Context context;
		final MediaPlayer player = new MediaPlayer();
		final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		/**
		 * Cleared to stop a fade; doVolumeFade checks it at every step.
		 */
		boolean fading;
		/**
		 * The music level from 0 to 1, kept while muted so it can be restored.
		 */
		float volume;
		NikoVideoView videoView;
		int bumpX;
		int bumpY;
		
		WebAppInterface(NikoActivity activity) {
			this.activity = activity;
			this.context = activity;
			soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		}

		@JavascriptInterface
		public void sendCommand(String command) {
			// JavaScript calls these methods on a WebView thread rather than the UI thread, so
			// each one posts its work to uiHandler.
			activity.uiHandler.post(new AudioVideoCommandTask(this, command));
		}

		@JavascriptInterface
		public void quit() {
			activity.uiHandler.post(new QuitDialogTask(this));
		}

		@JavascriptInterface
		public void freeMemory() {
			activity.uiHandler.post(new MemoryFreeTask(this));
		}

		@JavascriptInterface
		public void mute(boolean muted) {
			activity.uiHandler.post(new MuteTask(this, muted));
		}

		/**
		 * One step of the music's fade out: lowers the volume, and stops the player at 0.
		 */
		void doVolumeFade() {
			if (!fading) {
				return;
			}
			// One step runs every 50 ms, so a fade from 0.5 reaches 0 in about ten steps, half a
			// second.
			volume -= 0.05f;
			if (volume <= 0) {
				volume = 0;
				fading = false;
				player.stop();
				return;
			}
			// While muted, the level keeps dropping but the player stays at 0.
			player.setVolume(activity.muted ? 0 : volume, activity.muted ? 0 : volume);
			activity.uiHandler.postDelayed(new VolumeFadeTask(this), 50);
		}

		/**
		 * Plays a sound once it is loaded: the path's last segment, from the OBB, else from
		 * assets under sfx/. Nothing plays while muted.
		 */
		void PlaySfx(String path) {
			if (activity.muted) {
				return;
			}
			String[] pathTokens = path.split("/");
			// Only the last segment counts: a path of mp3/pages/pop.wav loads pop.wav.
			String fileName = pathTokens[pathTokens.length - 1];
			if (activity.obbFileName != null) {
				soundPool.load(activity.obbPath + "/" + fileName, 1);
			} else {
				try {
					AssetFileDescriptor afd = activity.getAssets().openFd("sfx/" + fileName);
					soundPool.load(afd, 1);
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
