/*
 * Drives a freshly launched book through its bridge the way page script would, then runs the main
 * looper so the posted tasks happen. It checks the results through Robolectric shadows: the URLs
 * mainWebView loaded, player and sound pool states, view layout and visibility, and stored
 * preferences. Each test starts from launch(true), so the expansion file exists and the OBB is
 * mounted. Helpers wrap the common steps: send posts a command and idles, move feeds both motion
 * sensors, and playTrack and playVideo start media.
 */
package com.pelbefen.niko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The book, started with the expansion file, driven as its pages and its user drive it. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
	private NikoActivity book;
	private NikoActivity.WebAppInterface bridge;

	@Before
	public void start() throws IOException {
		// launch(true) lays down the expansion file first, so the book mounts it.
		book = NikoStart.launch(true);
		bridge = NikoStart.bridge(book);
	}

	private void send(String command) {
		bridge.sendCommand(command);
		// Running the looper without letting time pass runs the task sendCommand posted, but not
		// delayed ones.
		idle(0);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private List<String> calls() {
		return NikoStart.urls(book);
	}

	/** The last page calls, in order. */
	private List<String> lastCalls(int count) {
		// A view of the tail of the live list; it needs at least count calls.
		return calls().subList(calls().size() - count, calls().size());
	}

	private RelativeLayout mainLayout() {
		return (RelativeLayout) book.findViewById(ViewIds.mainLayout);
	}

	@Test
	public void startShowsTheBookMountsTheObbBindsBillingAndCountsTheLaunch() {
		// Just before 60 ms the page is still hidden, and one more millisecond shows it.
		idle(59);
		assertEquals(View.INVISIBLE, book.mainWebView.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, book.mainWebView.getVisibility());
		assertEquals(Arrays.asList("file:///android_asset/index.html"), calls());
		assertEquals(Arrays.asList("file:///android_asset/menu.html"), NikoStart.urls(book.menuWebView));
		assertEquals(Arrays.asList(book.obbFileName), ObbMountShadow.requests);
		assertEquals(ObbMountShadow.mounted.get(book.obbFileName), book.obbPath);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEquals(1, book.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
	}

	@Test
	public void loadedTellsThePageItsState() {
		NikoStart.billing.own("com.pelbefen.niko.play.unlock", "{}");
		book.getPrefsEditor().putInt("furthestRead", 4).commit();
		send("#loaded");
		assertEquals(Arrays.asList("javascript:mounted();", "javascript:inappState(true);",
				"javascript:purchased();", "javascript:purchased();", "javascript:furthest(4);",
				"javascript:setZoom(" + book.scale + ");"), lastCalls(6));
		assertTrue(book.sensorEnabled);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void obbPollAsksForANewMountAfterFiveSeconds() {
		// Forgetting the mount and the requests makes the book start out unmounted.
		ObbMountShadow.mounted.clear();
		ObbMountShadow.requests.clear();
		send("#loaded");
		assertFalse(calls().contains("javascript:mounted();"));
		// Each pass cancels the scheduled task and runs it by hand, so timing does not matter. The
		// sixth run is the first to ask for a mount.
		for (int poll = 0; poll < 6; poll++) {
			assertTrue(ObbMountShadow.requests.isEmpty());
			ObbMountPollTask task = book.pollTask;
			task.cancel();
			task.run();
		}
		assertEquals(Arrays.asList(book.obbFileName), ObbMountShadow.requests);
		// The expansion file still exists, so ObbMountShadow mounted it at once; this run finds it
		// mounted and tells the page.
		book.pollTask.cancel();
		book.pollTask.run();
		assertEquals("javascript:mounted();", lastCalls(1).get(0));
	}

	@Test
	public void furthestKeepsTheLargerProgress() {
		send("#furthest:12");
		send("#furthest:8");
		assertEquals(12, book.getPrefs().getInt("furthestRead", 0));
	}

	private ShadowMediaPlayer playTrack(String volume) throws IOException {
		// A 60-second track that prepares at once, so play can start within the same idle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Creates the file the audio command points at, under the mounted OBB folder.
		new File(book.obbPath, "theme.mp3").createNewFile();
		send("#audio:mp3/theme.mp3?" + volume);
		return shadowOf(bridge.player);
	}

	@Test
	public void musicPlaysLoopedMutesAndFadesOut() throws IOException {
		ShadowMediaPlayer player = playTrack("0.5");
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(bridge.player.isLooping());
		assertEquals(0.5f, player.getLeftVolume(), 0);

		bridge.mute(true);
		idle(0);
		assertTrue(book.muted);
		assertEquals(0f, player.getLeftVolume(), 0);
		bridge.mute(false);
		idle(0);
		assertEquals(0.5f, player.getLeftVolume(), 0);

		send("#audio:none");
		// The first fade step runs during the same idle, before any delay.
		assertTrue(player.getLeftVolume() < 0.5f);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// 1000 ms covers the ten 50 ms steps that a 0.5 level needs.
		idle(1000);
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		assertFalse(bridge.fading);
	}

	@Test
	public void musicWithABadVolumeDoesNotStart() throws IOException {
		ShadowMediaPlayer player = playTrack("loud");
		// A volume that is not a number leaves the track prepared but never started.
		assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());
	}

	@Test
	public void soundEffectsPlayOnceLoaded() {
		// The path is backslash-separated: only the file name, pop.wav, is looked for under
		// obbPath.
		send("#sfx:PAGE 1\\SoundFX\\pop.wav");
		ShadowSoundPool pool = shadowOf(bridge.soundPool);
		String path = book.obbPath + "/pop.wav";
		assertFalse(pool.wasPathPlayed(path));
		// Playback waits for the load callback, which this call simulates.
		pool.notifyPathLoaded(path, true);
		assertEquals(1, pool.getPathPlaybacks(path).size());
	}

	private NikoVideoView playVideo(String name) {
		// The query gives x, y, width and height in page pixels.
		send("#video:v/" + name + ".mp4?{10,20,320,240}");
		return bridge.videoView;
	}

	@Test
	public void videoPlaysInPlaceThenFadesAndIsRemoved() {
		NikoVideoView video = playVideo("Intro Scene");
		ShadowVideoView shadow = shadowOf(video);
		// The name is lower-cased and its space is turned into an underscore.
		assertEquals(book.obbPath + "/intro_scene.mp4", shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
		assertEquals(book.scalePixels(320), params.width);
		assertEquals(book.scalePixels(240), params.height);
		// On a 1920×1080 screen, leftMargin would be scalePixels(10 + 0) = 19 and topMargin would
		// be scalePixels(20 − 96) = −142.
		assertEquals(book.scalePixels(10 + bridge.bumpX), params.leftMargin);
		assertEquals(book.scalePixels(20 + bridge.bumpY), params.topMargin);
		assertSame(mainLayout(), video.getParent());

		shadow.getOnCompletionListener().onCompletion(null);
		// Completion clears videoView at once; the view itself leaves the layout only after a
		// fade.
		assertNull(bridge.videoView);
		idle(700);
		assertNull(video.getParent());
		assertEquals(Arrays.asList("javascript:showBkg();", "javascript:onEnded();", "javascript:onReallyEnded();"),
				lastCalls(3));

		video = playVideo("Other");
		// Stopping with none removes the view at once, without a wait.
		send("#video:none");
		assertNull(bridge.videoView);
		assertNull(video.getParent());
	}

	@Test
	public void videoErrorAlertsThenRemovesTheView() {
		NikoVideoView video = playVideo("Broken");
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// An error shows an alert and is then handled like a completion, with a shorter wait
		// before removal.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(bridge.videoView);
		idle(510);
		assertNull(video.getParent());
		assertEquals(Arrays.asList("javascript:showBkg();", "javascript:onEnded();", "javascript:onReallyEnded();"),
				lastCalls(3));
	}

	@Test
	public void lateCompletionOfAReplacedVideoLeavesTheNewOne() {
		// Keeps the first video's completion listener so it can be fired after a second video has
		// replaced the first.
		NikoVideoView old = playVideo("First");
		MediaPlayer.OnCompletionListener late = shadowOf(old).getOnCompletionListener();
		NikoVideoView current = playVideo("Second");
		late.onCompletion(null);
		idle(1000);
		assertSame(current, bridge.videoView);
		assertSame(mainLayout(), current.getParent());
	}

	private boolean touchMenu() {
		// A press at (5, 5) on the menu WebView.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		return shadowOf(book.menuWebView).getOnTouchListener().onTouch(book.menuWebView, touch);
	}

	@Test
	public void menuSlidesPlaysItsSoundAndCallsThePage() {
		send("#menu:show");
		assertEquals(View.VISIBLE, book.menuWebView.getVisibility());
		idle(1000);
		assertEquals(book.dpToPx(100), book.menuWebView.getTranslationY(), 0.01f);
		// While the menu is shown, the gesture listener lets the touch through to the menu page;
		// during a hide slide it swallows the touch.
		assertFalse(touchMenu());
		String sound = book.obbPath + "/MENU_DROPDOWN down.wav";
		shadowOf(bridge.soundPool).notifyPathLoaded(sound, true);
		assertTrue(shadowOf(bridge.soundPool).wasPathPlayed(sound));

		send("#menu:hide");
		assertTrue(touchMenu());
		idle(1000);
		assertEquals(View.INVISIBLE, book.menuWebView.getVisibility());
		// After hiding, the translation is back at 0, so the menu's top strip is again above the
		// screen.
		assertEquals(0f, book.menuWebView.getTranslationY(), 0.01f);
		send("#menu:show");
		idle(1000);
		assertEquals(View.VISIBLE, book.menuWebView.getVisibility());

		// Forward, back and home each map to one page function.
		send("#menu:forward");
		send("#menu:back");
		send("#menu:home");
		assertEquals(Arrays.asList("javascript:forceGo();", "javascript:forceBack();", "javascript:goHome();"),
				lastCalls(3));
	}

	private String opened(String command) {
		send(command);
		return shadowOf(book).getNextStartedActivity().getDataString();
	}

	@Test
	public void linksOpenTheBrowserAndReviewOpensTheStore() {
		assertEquals("http://example.org/page", opened("#url:http://example.org/page"));
		assertEquals("http://validator.example/share_fb", opened("#facebook_email"));
		assertEquals("http://social.example/app_page", opened("#facebook"));
		assertTrue(opened("#tweet").startsWith("http://twitter.com/intent/tweet?"));
		assertEquals("market://details?id=com.pelbefen.niko.play", opened("#review"));
	}

	/**
	 * Starts away from 0, which the listeners treat as meaning there was no earlier event.
	 */
	private long eventTime = 1000000000L;

	/** Sends an accelerometer and a gyroscope event, 20 ms after the last ones. */
	private void move(float x, float y, float z) {
		SensorManager sensors = (SensorManager) book.getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE}) {
			Sensor sensor = sensors.getDefaultSensor(type);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensor).setValues(new float[] {x, y, z}).setTimestamp(eventTime).build(), sensor);
		}
		// 20,000,000 ns is 20 ms.
		eventTime += 20000000L;
		idle(0);
	}

	@Test
	public void motionReachesThePageOnceLoaded() {
		int before = calls().size();
		// Before the page has loaded, these events only set timestamps.
		move(1, 2, 3);
		move(1, 2, 3);
		assertEquals(before, calls().size());
		send("#loaded");
		move(1, 2, 3);
		// In portrait at rotation 0, (1, 2, 3) reaches the page as (−1, 2, −3) for the
		// accelerometer and as (−3, 2) for the gyroscope.
		assertTrue(lastCalls(2).get(0).matches("javascript:doAccelMotion\\(0\\.0\\d+,-1\\.0,2\\.0,-3\\.0\\);"));
		assertTrue(lastCalls(1).get(0).matches("javascript:doGyroMotion\\(0\\.0\\d+,-3\\.0,2\\.0\\);"));
		// after three days of uptime, 20 ms between events is still 0.02 s
		eventTime = 259200000000000L;
		move(1, 2, 3);
		move(1, 2, 3);
		assertEquals(Arrays.asList("javascript:doAccelMotion(0.02,-1.0,2.0,-3.0);",
				"javascript:doGyroMotion(0.02,-3.0,2.0);"), lastCalls(2));
	}

	/** The motion calls for each display rotation, 0 to 270, after the first event, which sends none. */
	private String[] motionByRotation() {
		String[] result = new String[4];
		send("#loaded");
		int first = calls().size();
		move(1, 2, 3);
		// Fresh listeners have no earlier timestamp, so this event posts nothing.
		assertEquals(first, calls().size());
		for (int rotation = 0; rotation < 4; rotation++) {
			shadowOf(book.display).setRotation(rotation);
			int before = calls().size();
			move(1, 2, 3);
			result[rotation] = String.join(" ", calls().subList(before, calls().size()))
					.replaceAll("\\(0\\.0\\d+,", "(");
		}
		return result;
	}

	@Test
	public void motionIsRemappedForEachRotation() throws IOException {
		assertEquals(Arrays.asList(
				"javascript:doAccelMotion(-1.0,2.0,-3.0); javascript:doGyroMotion(-3.0,2.0);",
				"javascript:doGyroMotion(-3.0,2.0);",
				"javascript:doAccelMotion(1.0,-2.0,-3.0); javascript:doGyroMotion(3.0,-2.0);",
				"javascript:doGyroMotion(-3.0,2.0);"), Arrays.asList(motionByRotation()));

		// Relaunches in landscape, so the listeners start with the other orientation.
		RuntimeEnvironment.setQualifiers("land");
		book = NikoStart.launch(true);
		bridge = NikoStart.bridge(book);
		assertEquals(Arrays.asList(
				"javascript:doGyroMotion(-2.0,-3.0);",
				"javascript:doAccelMotion(-2.0,1.0,3.0); javascript:doGyroMotion(-2.0,-3.0);",
				"javascript:doGyroMotion(-2.0,-3.0);",
				"javascript:doAccelMotion(2.0,-1.0,3.0); javascript:doGyroMotion(2.0,3.0);"),
				Arrays.asList(motionByRotation()));
	}

	private AlertDialog quitDialog() {
		bridge.quit();
		idle(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void quitYesFinishes() {
		quitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(book.isFinishing());
	}

	@Test
	public void quitNoClosesTheDialogOnly() {
		AlertDialog dialog = quitDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(book.isFinishing());
	}

	@Test
	public void freeMemoryReachesTheBook() {
		bridge.freeMemory();
		idle(0);
		// PageShadow records whether the memory-freeing call reached mainWebView.
		assertTrue(((PageShadow) Shadow.extract(book.mainWebView)).memoryFreed);
	}

	@Test
	public void legacyAssetLoadingOnlyOnApi14And15ForEncodedSpaces() throws IOException {
		NikoWebViewClient client = (NikoWebViewClient) shadowOf(book.mainWebView).getWebViewClient();
		String spaced = "file:///android_asset/index.html?title=a%20b";
		// On the test SDK, nothing is intercepted.
		assertNull(client.shouldInterceptRequest(book.mainWebView, spaced));
		int sdk = Build.VERSION.SDK_INT;
		// Pretends to run on API 15, where a URL with an encoded space is served from the assets
		// as text/html.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
		try {
			WebResourceResponse response = client.shouldInterceptRequest(book.mainWebView, spaced);
			assertEquals("text/html", response.getMimeType());
			assertNotNull(response.getData());
			// Without an encoded space, the URL is left to the WebView even there.
			assertNull(client.shouldInterceptRequest(book.mainWebView, "file:///android_asset/index.html"));
		} finally {
			// Restored in finally, since SDK_INT is static and shared by later tests.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// The chrome client reports console messages as handled.
		assertTrue(shadowOf(book.mainWebView).getWebChromeClient().onConsoleMessage(
				new ConsoleMessage("log", "index.html", 1, ConsoleMessage.MessageLevel.LOG)));
	}
}
