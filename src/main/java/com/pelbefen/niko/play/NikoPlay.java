/*
 * Entry activity for the store build. onCreate first checks that the expansion file is on disk at
 * its expected size. If it is, the game starts through NikoActivity, the rating check runs and the
 * in-app billing service is bound. If not, a download screen is shown and SampleDownloaderService
 * is started, and its state and progress callbacks drive that screen. Buying and restoring the
 * unlock both write the "unlocked" flag to the "default" preferences and call the page's
 * purchased() script on success; buyUnlock and onActivityResult are paired through request code
 * 1001 and a per-purchase nonce.
 */
package com.pelbefen.niko.play;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.pelbefen.niko.NikoActivity;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NikoPlay extends NikoActivity implements IDownloaderClient {
      

	/**
	 * expansionFilesDelivered checks every entry by isMain, fileVersion and fileSize, while
	 * onCreate derives the save-file name from entry 0 only.
	 */
	static private final ExpansionFile[] expansionFiles = {
		  	new ExpansionFile(true, 29, 221397054L)
	};
    
	/**
	 * Proxy set in onServiceConnected once the download service replies; it is null until then and
	 * is not set on the path where the files were already delivered.
	 */
	IDownloaderService downloaderService;
	
    /**
     * Checks if the expansion files exist and their file sizes are the right size.
     * @return <code>true</code> if expansion files can be used, <code>false</code> if a download is
     * required.
     */
    boolean expansionFilesDelivered() {
        // One missing or wrongly sized file is enough to require a download; an empty array would
        // count as delivered.
        for (ExpansionFile expansionFile : expansionFiles) {
            String fileName = Helpers.getExpansionAPKFileName(this, expansionFile.isMain, expansionFile.fileVersion);
            if (!Helpers.doesFileExist(this, fileName, expansionFile.fileSize, false)) {
            	return false;
            }
        }
        return true;
    }
    
	/**
	 * Set and cleared by BillingServiceConnection; it is null until the bind started in onCreate
	 * completes.
	 */
	com.a.a.a.a billingService;
	ServiceConnection billingConnection = new BillingServiceConnection(this);
	private SecureRandom random = new SecureRandom();
	/**
	 * Random payload sent with the latest purchase request; onActivityResult accepts a result only
	 * when the returned payload equals it.
	 */
	private String purchaseNonce;
	
    ////////////////////////////
    // Download Progress UI  ///
    ////////////////////////////
    boolean paused;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView progressAsFraction;
    private TextView progressAsPercentage;
    private TextView progressAverageSpeed;
    private TextView progressTimeRemaining;
    private View downloaderDashboard;
    /**
     * Shown only in the two need-cellular-permission states; ResumeOverCellularClickListener hides
     * it again.
     */
    View approveCellularView;
    private Button pauseButton;
    private Button wifiSettingsButton;
    /**
     * Last state written to statusText; it starts at 0, so the first reported state updates the
     * text unless its code is 0.
     */
    private int downloadState;
    /**
     * Stores the paused field, which PlayPauseClickListener reads, and sets the label to Resume
     * while paused and Pause while running.
     */
    void updatePauseButton(boolean noNetwork) {
        paused = noNetwork;
        int stringResourceID = noNetwork ? R.string.text_button_resume : R.string.text_button_pause;
        pauseButton.setText(stringResourceID);
    }
    private void updateDownloadStatus(int newState)
    {
        // has something changed?
        if (downloadState != newState)
        {
            downloadState = newState;
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }
    /**
     * Builds the download screen. It creates the client stub for SampleDownloaderService, inflates
     * the layout, caches the progress views and wires the pause, Wi-Fi and resume-over-cellular
     * buttons to listeners that call back into this activity.
     */
    private void initDownloaderView() {
        // connect to downloader service
        downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        // inflate downloader screen
    	setContentView(R.layout.download);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);
        progressAsFraction = (TextView) findViewById(R.id.progressAsFraction);
        progressAsPercentage = (TextView) findViewById(R.id.progressAsPercentage);
        progressAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        progressTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        downloaderDashboard = findViewById(R.id.downloaderDashboard);
        approveCellularView = findViewById(R.id.approveCellular);
        pauseButton = (Button) findViewById(R.id.pauseButton);
        wifiSettingsButton = (Button)findViewById(R.id.wifiSettingsButton);
        
        pauseButton.setOnClickListener(new PlayPauseClickListener(this));
        wifiSettingsButton.setOnClickListener(new WifiSettingsClickListener(this));

        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new ResumeOverCellularClickListener(this));

    }
    
    @Override
    protected SharedPreferences getPrefs() {
    	// Kept apart from the rating prompt's "apprater" file; this one holds the "unlocked" flag.
    	return this.getSharedPreferences("default",MODE_PRIVATE);
    }
    
    /**
     * Created only by initDownloaderView, so it stays null whenever the expansion file was already
     * present; onStart and onStop check for that.
     */
    private IStub downloaderClientStub;

    @Override
    public void onDownloadStateChanged(int newState) {
        // statusText is refreshed first, then the switch below decides the panel visibility, the
        // bar mode and the button state.
        updateDownloadStatus(newState);

        boolean showDashboard = true;
        boolean showCellMessage = false;
        // This local shadows the field; the field changes only through updatePauseButton at the
        // end.
        boolean paused;
        boolean indeterminate;
        // newState is a state code reported by the downloader service
        switch (newState) {
            case STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            case STATE_FETCHING_URL:
            case STATE_CONNECTING:
                paused = false;
                indeterminate = true;
                break;
            case STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;

            // Returns early, so the bar keeps its last mode; the pause button is rewired to close
            // the activity and shows an OK label.
            case STATE_COMPLETED:
                this.downloaderDashboard.setVisibility(View.VISIBLE);
                approveCellularView.setVisibility(View.GONE);
                statusText.setText(R.string.text_validation_complete);
                pauseButton.setOnClickListener(new FinishActivityClickListener(this));
                pauseButton.setText(android.R.string.ok);
                return;

            case STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            // Hides the progress dashboard and shows the cellular approval panel in its place.
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
            	showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;

            case STATE_PAUSED_ROAMING:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;

            // Failures hide the dashboard and leave only the status text visible.
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            // Any other state is treated as paused, with a busy bar and the dashboard shown.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is written only when it differs from the current value.
        if (downloaderDashboard.getVisibility() != newDashboardVisibility) {
            downloaderDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (approveCellularView.getVisibility() != cellMessageVisibility) {
            approveCellularView.setVisibility(cellMessageVisibility);
        }

        progressBar.setIndeterminate(indeterminate);
        updatePauseButton(paused);
    }

    @Override
    public void onServiceConnected(Messenger m)
    {
    	// downloaderService is used by the pause and cellular buttons, so those buttons depend on
    	// this having run.
    	downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        // Hands the stub's messenger to the service so that state and progress callbacks can reach
        // this activity.
        downloaderService.onClientUpdated(downloaderClientStub.getMessenger());	
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        progressAverageSpeed.setText(getString(
                R.string.kilobytes_per_second,
                Helpers.a(progress.d)));
        progressTimeRemaining.setText(getString(
                R.string.time_remaining,
                Helpers.a(progress.c)));
        // Max and progress are both shifted right by 8 (divided by 256) before the int cast, which
        // keeps their ratio. For example, 300,000,000 >> 8 = 1,171,875.
        progressBar.setMax((int) (progress.a >> 8));
        progressBar.setProgress((int) (progress.b >> 8));
        // Gives b as a whole-number percentage of a, computed in long: b = 50,000,000 and a =
        // 200,000,000 gives 5,000,000,000 / 200,000,000 = 25%.
        progressAsPercentage
                .setText(Long.toString(progress.b * 100 / progress.a)
                        + "%");
        progressAsFraction.setText(Helpers.a(progress.b, progress.a));
    }
    
    /**
     * Asks the billing service for owned items and sets "unlocked" from the answer. A successful
     * answer that lists the unlock item sets the flag to true and calls purchased(). A successful
     * answer without that item sets it to false. A non-zero code or a RemoteException leaves it
     * unchanged. The alert appears whenever no unlock was found and reportFailure is set,
     * including after a failed query.
     */
    @Override
    protected void restorePurchases(boolean reportFailure) {
    	boolean response_ok = false;
		boolean restored = false;
		try {
			Bundle ownedItems = billingService.a(3, this.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				response_ok = true;
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				// The item list and the data list are read at the same index, so they are taken to
				// be parallel.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					if(ownedSkus.get(i).equals("com.pelbefen.niko.play.unlock"))
					{
						restored = true;
						SharedPreferences.Editor prefs = getPrefsEditor();
						prefs.putBoolean("unlocked", true);
						prefs.commit();
						loadPage("javascript:purchased();");
					}
				}
				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(!restored && reportFailure)
		{
			new AlertDialog.Builder(this)
		    .setTitle("In App Purchase Failure")
		    .setMessage("Unable to find any purchases to restore. Please ensure that you are signed in to the correct account, check your network connection, and try again.")
		    .setPositiveButton("OK", new RestoreErrorDialogListener(this))
		    .show();
		}
		// response_ok separates an answer of "not owned" from no usable answer, so only the first
		// clears the flag.
		if(!restored && response_ok) {
			SharedPreferences.Editor prefs = getPrefsEditor();
			prefs.putBoolean("unlocked", false);
			prefs.commit();
		}
    }
    
    @Override
    protected SharedPreferences.Editor getPrefsEditor() {
    	// Each call returns a new editor, and each caller commits its own changes.
    	return getPrefs().edit();
    }
    
	@Override
	protected void openStorePage() {
		// Opens this package's store page through the market: scheme.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.pelbefen.niko.play"));
		startActivity(marketIntent);
	}
	
	@Override
	protected void buyUnlock() {
		try{
			// A new nonce for every attempt: 130 random bits written in base 32, at most 26 digits
			// (130 / 5).
			purchaseNonce = new BigInteger(130,random).toString(32);
	        Bundle buyIntentBundle = billingService.a(3, getPackageName(),"com.pelbefen.niko.play.unlock", "inapp", purchaseNonce);
	        int response = buyIntentBundle.getInt("RESPONSE_CODE");
	        // A non-zero code returns without any alert; only the two exceptions reach the failure
	        // dialog below.
	        if(response == 0)
	        {
	        	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		        // Request code 1001 links the result to onActivityResult; the empty fill-in Intent
		        // and the zero flags add nothing to the launch.
		        startIntentSenderForResult(pendingIntent.getIntentSender(),1001,new Intent(),0,0,0);
	        }
	        return;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(this)
	    .setTitle("In App Purchase Failure")
	    .setMessage("Unable to connect to the in-app purchasing service. Please ensure that your account can make in-app purchases, check your network connection, and try again.")
	    .setPositiveButton("OK", new PurchaseErrorDialogListener(this))
	    .show();
	}
	
    @Override
    public boolean isKindle() {
    	return false;
    }
	
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
       // Only results from the buyUnlock request are handled; every other request code is ignored.
       if(requestCode == 1001)
       {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // The flag is set only when the product id matches and the payload equals this instance's
        // nonce; unparsable purchase data is printed and leaves the flag alone.
        if(resultCode == RESULT_OK) {
            try {
                JSONObject jo = new JSONObject(purchaseData);
                String sku = jo.getString("productId");
                String nonce = jo.getString("developerPayload");
                if(sku.equals("com.pelbefen.niko.play.unlock"))
                	if(nonce.equals(purchaseNonce))
                	{
						SharedPreferences.Editor prefs = getPrefsEditor();
						prefs.putBoolean("unlocked", true);
						prefs.commit();
						loadPage("javascript:purchased();");
                	}
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        } 
    }}	
	
	@Override
	public void onCreate(Bundle t) {
		// Play path: record the save-file name for entry 0, start the game, run the rating check
		// and bind billing, which onDestroy releases.
		if(expansionFilesDelivered())
		{
	    	String fileName = Helpers.getExpansionAPKFileName(this, expansionFiles[0].isMain, expansionFiles[0].fileVersion);
	    	obbFileName = Helpers.generateSaveFileName(this, fileName);
			showingDownload = false;
	        super.onCreate(t);
	        AppRater.showRateDialogIfDue(this);
	        
	        // The explicit package limits the bind to that package's billing service; the binder
	        // arrives in BillingServiceConnection.
	        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");	
	        serviceIntent.setPackage("com.android.vending");
	        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		} else {
        	// Download path: billing is not bound here, so billingService stays null.
        	showingDownload = true;
			super.onCreate(t);
			initDownloaderView();
	        try {
	        Intent launchIntent = getIntent();
	        // The notification's intent copies the launch action and categories and uses NEW_TASK
	        // | CLEAR_TOP, so tapping it returns to this activity.
	        Intent intentToLaunchThisActivityFromNotification = new Intent(
	                this,
	                this.getClass());
	        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

	        if (launchIntent.getCategories() != null) {

	            for (String category : launchIntent.getCategories()) {
	                intentToLaunchThisActivityFromNotification.addCategory(category);
	            }
	        }

	        // Build PendingIntent used to open this activity from
	        // Notification
	        PendingIntent pendingIntent = PendingIntent.getActivity(
	                this, 0, intentToLaunchThisActivityFromNotification,
	                PendingIntent.FLAG_UPDATE_CURRENT);
	        // Request to start the download
	        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
	                SampleDownloaderService.class);

	        if (startResult != 0) {
	            // The DownloaderService has started downloading the files,
	            // show progress
	            initDownloaderView();
	        }
	        	} catch(PackageManager.NameNotFoundException e ) { e.printStackTrace(); }
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unbindService throws IllegalArgumentException when nothing is bound, as on the download
		// path; the exception is caught and printed.
		if (billingConnection != null) {
		    try {
		        unbindService(billingConnection);
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    }
		}
	}

    @Override
    protected void onStart() {
    	// a(this) here and b(this) in onStop bracket the visible period, and both are skipped when
    	// no stub was created.
    	if(downloaderClientStub != null) {
    		downloaderClientStub.a(this);
    	}
        super.onStart();
    }

    @Override
    protected void onStop() {
    	if(downloaderClientStub != null) {
    		downloaderClientStub.b(this);
    	}
        super.onStop();
    }
}
