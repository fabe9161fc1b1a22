/*
 * Tests the expansion-file download screen of NikoPlay under Robolectric. Each test launches the
 * activity through NikoStart, then either feeds downloader states and progress straight into the
 * activity's IDownloaderClient methods or clicks its buttons, and reads back texts and
 * visibilities. Clicks idle the main looper, so requests to the stub download service and its
 * state replies are handled before the asserts run. That service always fails the licence check,
 * so any request that reruns it leaves the screen on state 15, STATE_FAILED_UNLICENSED.
 */
package com.pelbefen.niko.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.pelbefen.niko.NikoStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The download screen, started without the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private NikoPlay activity;

	@Before
	public void start() throws IOException {
		activity = NikoStart.launch(false);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Resolves the same string resource the screen uses for a state. For example, 15 gives the
	 * state_failed_unlicensed text, so asserts compare against real text rather than ids.
	 */
	private String stateText(int state) {
		return activity.getString(Helpers.getDownloaderStringResourceIDFromState(state));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// The proxy's request and the service's reply are Handler messages on the main looper.
		// Without idling it, the status text would still show the state from before the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startConnectsToTheDownloadServiceAndStopDisconnects() {
		// the started service refused by the licence server reached the connected screen
		assertEquals(stateText(15), text(R.id.statusText));
		assertEquals(View.GONE, visibility(R.id.downloaderDashboard));
		assertEquals(View.GONE, visibility(R.id.approveCellular));
		Application app = RuntimeEnvironment.getApplication();
		// No connection is unbound before stop(). Stopping the activity makes the client stub
		// unbind once, and that connection then appears in the shadow's unbound list.
		assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
		NikoStart.controller.pause().stop();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void stateSetsTextViewsBarAndPauseButton() {
		// This only changes the screen; the stub service keeps its own state, which is still 15
		// from launch.
		activity.onDownloadStateChanged(9);
		assertEquals(stateText(9), text(R.id.statusText));
		assertEquals(View.GONE, visibility(R.id.downloaderDashboard));
		assertEquals(View.VISIBLE, visibility(R.id.approveCellular));
		assertEquals(activity.getString(R.string.text_button_resume), text(R.id.pauseButton));
		activity.onDownloadStateChanged(2);
		assertEquals(stateText(2), text(R.id.statusText));
		assertEquals(View.VISIBLE, visibility(R.id.downloaderDashboard));
		assertEquals(View.GONE, visibility(R.id.approveCellular));
		// State 2, fetching the URL, has no byte counts yet, so the bar is indeterminate until
		// progress arrives.
		assertTrue(((ProgressBar) activity.findViewById(R.id.progressBar)).isIndeterminate());
		assertEquals(activity.getString(R.string.text_button_pause), text(R.id.pauseButton));
	}

	@Test
	public void completedStateOkButtonFinishes() {
		activity.onDownloadStateChanged(5);
		assertEquals(activity.getString(R.string.text_validation_complete), text(R.id.statusText));
		assertEquals(activity.getString(android.R.string.ok), text(R.id.pauseButton));
		assertFalse(activity.isFinishing());
		click(R.id.pauseButton);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressShowsSpeedTimeBarPercentageAndFraction() {
		// Worked numbers: a total of 2097152 bytes with 524288 done gives a bar of max 8192 and
		// progress 2048, both the byte counts divided by 256, and therefore 25%. 90000 ms becomes
		// 90 s, which prints as 1:30. A speed of 12.5 prints as 12.50, and the fraction reads
		// 0.50MB / 2.00MB.
		activity.onDownloadProgress(new DownloadProgressInfo(2097152L, 524288L, 90000L, 12.5f));
		assertEquals(activity.getString(R.string.kilobytes_per_second, Helpers.a(12.5f)), text(R.id.progressAverageSpeed));
		assertEquals(activity.getString(R.string.time_remaining, Helpers.a(90000L)), text(R.id.progressTimeRemaining));
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar);
		assertEquals(8192, bar.getMax());
		assertEquals(2048, bar.getProgress());
		assertEquals("25%", text(R.id.progressAsPercentage));
		assertEquals(Helpers.a(524288L, 2097152L), text(R.id.progressAsFraction));
	}

	@Test
	public void controlsReachTheService() {
		// In state 4 the button pauses. The first click sends a pause request, and the service
		// answers 7. The second click sends continue, which reruns the refused licence check and
		// ends at 15 again.
		activity.onDownloadStateChanged(4);
		click(R.id.pauseButton);
		assertEquals(stateText(7), text(R.id.statusText));
		click(R.id.pauseButton);
		assertEquals(stateText(15), text(R.id.statusText));

		// The service was not told of state 9, so after the approval click it reports its own
		// state, still 15.
		activity.onDownloadStateChanged(9);
		click(R.id.resumeOverCellular);
		assertEquals(View.GONE, visibility(R.id.approveCellular));
		assertEquals(stateText(15), text(R.id.statusText));

		click(R.id.wifiSettingsButton);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void alarmStartsTheDownloadServiceAgain() {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver is called directly with an empty intent. The service it starts is read from
		// the shadow application's queue of started services.
		new SampleAlarmReceiver().onReceive(app, new Intent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
	}
}
