/*
 * Builds the app under Robolectric with the pieces Android would provide set up first, so that
 * launch leaves a started, visible NikoPlay whose queued work has run. launch clears the OBB
 * records, optionally writes the expansion file, registers binders for the download and billing
 * intents, and adds both motion sensors. It then drives the activity to visible, feeds each
 * started-service intent to the downloader and idles the main looper. The static fields hold the
 * last launch's objects for the tests to reach.
 */
package com.pelbefen.niko;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.a.a.a.BillingStandIn;
import com.google.android.vending.expansion.downloader.Helpers;
import com.pelbefen.niko.play.NikoPlay;
import com.pelbefen.niko.play.R;
import com.pelbefen.niko.play.SampleDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Starts NikoPlay with Robolectric as its host, doing Android's part: the bound services, the
 * started download service and the OBB mounting (ObbMountShadow). The tests start the app here
 * too. Run it with -Dtest=NikoStart; -Dniko.expansion=present lays the expansion file down first.
 */
@RunWith(RobolectricTestRunner.class)
public class NikoStart {
	/**
	 * Set anew by every launch; tests read the last one.
	 */
	public static ActivityController<NikoPlay> controller;
	public static SampleDownloaderService downloader;
	public static BillingStandIn billing;

	@Test
	public void start() throws IOException {
		// Any other value, or none, launches without the file and prints the state of the download
		// screen.
		boolean expansion = "present".equals(System.getProperty("niko.expansion"));
		NikoPlay activity = launch(expansion);
		if (expansion) {
			System.out.println("mainWebView loaded: " + urls(((NikoActivity) activity).mainWebView));
			System.out.println("menuWebView loaded: " + urls(((NikoActivity) activity).menuWebView));
			System.out.println("expansion file asked to mount: " + ObbMountShadow.requests);
		} else {
			System.out.println("status: " + ((TextView) activity.findViewById(R.id.statusText)).getText());
			System.out.println("dashboard shows: " + shows(activity, R.id.downloaderDashboard));
			System.out.println("cellular approval shows: " + shows(activity, R.id.approveCellular));
		}
	}

	private static boolean shows(NikoPlay activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The URLs a WebView loaded, in order. */
	static List<String> urls(WebView webView) {
		// Reads the list that PageShadow keeps for that WebView.
		return ((PageShadow) Shadow.extract(webView)).urls;
	}

	/** The URLs the book's mainWebView loaded: its page and the page calls, in order. */
	public static List<String> urls(NikoActivity activity) {
		return urls(activity.mainWebView);
	}

	/** The bridge the pages of a started book call. */
	public static NikoActivity.WebAppInterface bridge(NikoActivity activity) {
		// The object registered as "Android" in setUpWebView, read back from the WebView's shadow.
		return (NikoActivity.WebAppInterface) shadowOf(activity.mainWebView).getJavascriptInterface("Android");
	}

	/** Registers the device's sensors and what Android would bind, launches NikoPlay and runs the service it starts. */
	public static NikoPlay launch(boolean expansion) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The records are static, so they are cleared to keep one launch's mounts out of the next.
		ObbMountShadow.requests.clear();
		ObbMountShadow.mounted.clear();
		if (expansion) {
			// The main file's save path for version 29, as Helpers computes it.
			String path = Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 29));
			new File(path).getParentFile().mkdirs();
			try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
				// Sets the length without writing any data.
				file.setLength(221397054L);
			}
		}
		downloader = Robolectric.buildService(SampleDownloaderService.class).create().get();
		Intent downloaderIntent = new Intent(app, SampleDownloaderService.class);
		// Binding the downloader intent now returns the binder of the instance built above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloaderIntent,
				downloaderIntent.getComponent(), downloader.onBind(downloaderIntent));
		billing = new BillingStandIn(app);
		Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billingIntent.setPackage("com.android.vending");
		// Billing is bound the same way, under the component name given here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billingIntent,
				new ComponentName("com.android.vending", "InAppBillingService"), billing);

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without these, getDefaultSensor would return null for the book to register with.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));

		controller = Robolectric.buildActivity(NikoPlay.class).create().start().resume().visible();
		// Runs after resume, once the activity has asked for its service starts.
		runStartedServices();
		// idle runs tasks that are already due, not delayed ones.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Runs the download service for each start the app asked for, as Android would. */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Each start intent is handled in the order it was asked for, with flags 0 and start
			// id 1.
			downloader.onStartCommand(intent, 0, 1);
		}
	}
}
