package com.pelbefen.niko.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.pelbefen.niko.NikoStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** The book's store side: the rating prompt, the purchase and the restore. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * The product id of the unlock. A paid result for any other id leaves the book locked, as the
	 * wrong-product case checks.
	 */
	private static final String UNLOCK = "com.pelbefen.niko.play.unlock";
	private NikoPlay activity;

	/**
	 * Idling the main looper after the command lets whatever the activity posts, such as the
	 * billing call or a dialog, run before the asserts.
	 */
	private void send(String command) {
		NikoStart.bridge(activity).sendCommand(command);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean unlocked() {
		return activity.getPrefs().getBoolean("unlocked", false);
	}

	/**
	 * Only productId and developerPayload are filled in. These are the two fields whose mismatch
	 * the tests show to block the unlock.
	 */
	private Intent paid(String sku, String nonce) {
		return new Intent().putExtra("INAPP_PURCHASE_DATA",
				"{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + nonce + "\"}");
	}

	/** Launches the book again and clicks a button of the rating prompt it shows: 1 rate, 2 later, 3 never. */
	private Dialog launchAndClickRater(int button) throws IOException {
		activity = NikoStart.launch(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's own layout is the content frame's first child. Index 0 inside it is not one
		// of these buttons, which is why they are numbered from 1.
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
		assertFalse(dialog.isShowing());
		return dialog;
	}

	@Test
	public void ratingPromptFromTheSeventhLaunchAfterThreeDays() throws IOException {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// Worked example: the count starts at 5 and the first launch is four days old. The launch
		// below makes the count 6 and shows no prompt. The next launch is the seventh, and since
		// four days is past three, the prompt appears.
		rater.edit().putLong("launch_count", 5)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
		activity = NikoStart.launch(true);
		assertNull(ShadowDialog.getLatestDialog());

		launchAndClickRater(1);
		assertEquals("market://details?id=com.pelbefen.niko.play",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Later leaves dontshowagain false, so the next launch prompts again. Never sets it to
		// true.
		launchAndClickRater(2);
		assertFalse(rater.getBoolean("dontshowagain", false));
		Dialog last = launchAndClickRater(3);
		assertTrue(rater.getBoolean("dontshowagain", false));
		activity = NikoStart.launch(true);
		// No new dialog was created after Never, so the latest dialog is still the one dismissed
		// by that click.
		assertEquals(last, ShadowDialog.getLatestDialog());
	}

	/** Starts the book and asks to buy the unlock; gives the nonce the purchase screen was sent with. */
	private String buy() throws IOException {
		activity = NikoStart.launch(true);
		send("#doInapp");
		// 1001 is the request code the purchase screen is started with, and the code
		// onActivityResult must be given back.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		return ReflectionHelpers.getField(activity, "purchaseNonce");
	}

	@Test
	public void purchaseUnlocksOnItsPaidResult() throws IOException {
		String nonce = buy();
		// A result with the right code, RESULT_OK, the unlock id and the matching nonce both saves
		// the unlocked flag and tells the page through javascript:purchased();.
		activity.onActivityResult(1001, Activity.RESULT_OK, paid(UNLOCK, nonce));
		assertTrue(unlocked());
		assertTrue(NikoStart.urls(activity).contains("javascript:purchased();"));
	}

	@Test
	public void purchaseResultWithWrongNonceOrProductDoesNotUnlock() throws IOException {
		String nonce = buy();
		// Three results that must each be refused: a nonce off by one trailing character, another
		// product with the right nonce, and a cancelled result carrying otherwise valid data.
		activity.onActivityResult(1001, Activity.RESULT_OK, paid(UNLOCK, nonce + "x"));
		activity.onActivityResult(1001, Activity.RESULT_OK, paid("com.pelbefen.niko.play.other", nonce));
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, paid(UNLOCK, nonce));
		assertFalse(unlocked());
		assertFalse(NikoStart.urls(activity).contains("javascript:purchased();"));
	}

	@Test
	public void billingErrorShowsTheFailureDialog() throws IOException {
		activity = NikoStart.launch(true);
		// Both billing calls throw RemoteException. The purchase must then show the failure alert
		// and never start an intent sender.
		activity.billingService = new com.a.a.a.a() {
			public Bundle a(int apiVersion, String packageName, String type, String token) throws RemoteException {
				throw new RemoteException();
			}

			public Bundle a(int apiVersion, String packageName, String sku, String type, String payload)
					throws RemoteException {
				throw new RemoteException();
			}

			public IBinder asBinder() {
				return null;
			}
		};
		send("#doInapp");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void restoreFindsAnOwnedUnlockOrSaysNoneWasFound() throws IOException {
		activity = NikoStart.launch(true);
		// With nothing owned, restore shows the none-found message and the flag stays false.
		send("#restore");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Unable to find any purchases"));
		assertFalse(unlocked());

		// The purchase data is an empty JSON object, with no payload to check. Restore still
		// unlocks, so it goes by the owned id list alone.
		NikoStart.billing.own(UNLOCK, "{}");
		send("#restore");
		assertTrue(unlocked());
		assertTrue(NikoStart.urls(activity).contains("javascript:purchased();"));
	}
}
