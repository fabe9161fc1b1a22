/*
 * Carries out one command string from the page bridge, chosen by its prefix. "#audio:" drives the
 * looping music player, "#video:" builds or removes an overlaid video view, and "#menu:" moves the
 * menu web view or calls page navigation. Other prefixes open links or the store, play effects,
 * start purchases, run the "#loaded" startup handshake, or save reading progress. State is shared
 * through the bridge (player, videoView, volume, fading) and the activity (mediaPlayer, obbPath,
 * menuVisible), and video listeners built here later clear that same state.
 */
package com.pelbefen.niko;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;

class AudioVideoCommandTask implements Runnable {
	final NikoActivity.WebAppInterface bridge;
	private final String command;
	
	AudioVideoCommandTask(NikoActivity.WebAppInterface bridge, String command) {
		this.bridge = bridge;
		this.command = command;
	}

	@Override
	public void run() {
		final String[] tokens;
		if (command.startsWith("#audio:")) {
			if (command.equals("#audio:none")) {
				// Stopping is done by flagging a fade rather than halting the player at once.
				if (bridge.player.isPlaying()) {
					bridge.fading = true;
					bridge.doVolumeFade();
				}
			} else {
				// Dropping "#audio:" and splitting on "?" gives path and volume, so
				// "#audio:music/theme.mp3?0.5" yields ["music/theme.mp3", "0.5"]; the command must
				// carry the "?volume" part.
				tokens = command.substring(7).split("\\?");
				
				try {
					// The player is reset first because a MediaPlayer only accepts a new data
					// source from the idle state.
					bridge.player.reset();
					String[] pathTokens = tokens[0].split("/");
					// Only the last path segment is used, looked up in the OBB directory or under
					// the "mp3/" assets folder.
					String fileName = pathTokens[pathTokens.length - 1];
					
					if (bridge.activity.obbFileName != null) {
						//use OBB expansion
						File file = new File(bridge.activity.obbPath + "/" + fileName);
						final FileInputStream inputStream = new FileInputStream(file);
						bridge.player.setDataSource(inputStream.getFD());
						// MediaPlayer leaves closing the descriptor to the caller, and allows it
						// once setDataSource returns.
						inputStream.close();
					} else {
						//use assets
						AssetFileDescriptor afd = bridge.activity.getAssets().openFd(
								"mp3/" + fileName);
						bridge.player.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
					}
					
					bridge.player.prepare();
					bridge.player.setLooping(true);
					// Clears the flag set by "#audio:none" so the new track is not faded.
					bridge.fading = false;
					// The requested level is stored even when muted, while the player itself gets
					// 0 on both channels.
					bridge.volume = Float.valueOf(tokens[1]);
					bridge.player
							.setVolume(
									bridge.activity.muted ? 0 : bridge.volume,
									bridge.activity.muted ? 0 : bridge.volume);
					bridge.player.start();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (command.startsWith("#video:")) {
			if (!command.equals("#video:none")) {
				// For "#video:clips/Intro Scene.mp4?{10,20,320,240}", fileName becomes
				// "intro_scene" and coords become ["10","20","320","240"].
				tokens = command.substring(7).split("\\?");
				String[] pathTokens = tokens[0].split("/");
				String fileName = pathTokens[pathTokens.length - 1]
						.split("\\.")[0].replace(" ", "_").replace("&", "_")
						.toLowerCase();
				String tokenString = tokens[1].replace("{", "").replace("}", "");
				String[] coords = tokenString.split(",");
				
				//set to null, new video player will be created in callback
				bridge.activity.mediaPlayer = null;
				
				// Any current video is released and removed first, so at most one video overlay is
				// in the layout.
				if (bridge.videoView != null) {
					bridge.videoView.releasePlayer();
					
					((RelativeLayout) bridge.activity.findViewById(ViewIds.mainLayout))
							.removeView(bridge.videoView);
					bridge.videoView = null;
				}
				
				// The third and fourth coordinates are width and height; the first two, plus the
				// bridge bump offsets, become the margins, and all are passed through scalePixels.
				final int width = Integer.valueOf(coords[2]);
				final int height = Integer.valueOf(coords[3]);
				
				//size the SurfaceView to match the video
				bridge.videoView = new NikoVideoView(bridge.context);
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
						bridge.activity.scalePixels(width),
						bridge.activity.scalePixels(height));
				
				lparams.leftMargin = bridge.activity.scalePixels(Integer
						.valueOf(coords[0]) + bridge.bumpX);
				lparams.topMargin = bridge.activity.scalePixels(Integer
						.valueOf(coords[1]) + bridge.bumpY);
				
				((RelativeLayout) bridge.activity.findViewById(ViewIds.mainLayout))
						.addView(bridge.videoView, lparams);
				
				//bring menu up to the top
				bridge.activity.menuWebView.bringToFront();
				
				// The listeners hold this exact instance so they can tell whether bridge.videoView
				// still refers to it when they fire.
				final NikoVideoView video = bridge.videoView;
				
				bridge.videoView.setOnCompletionListener(new VideoCompletionListener(this, video));
				bridge.videoView.setOnPreparedListener(new VideoPreparedListener(this));
				bridge.videoView.setOnErrorListener(new VideoErrorListener(this, video));
				
				// The OBB path needs the ".mp4" extension added, while the other path uses the
				// bare name.
				if (bridge.activity.obbFileName != null) {
					//use expansion file
					final String expVideoPath = bridge.activity.obbPath + "/"
							+ fileName + ".mp4";

					bridge.videoView.setVideoPath(expVideoPath);
				} else {
					bridge.videoView.setVideoURI(Uri
							.parse(bridge.activity.obbPath + "/" + fileName));
				}
				
				bridge.videoView.start();
			} else if (bridge.videoView != null) {
				bridge.videoView.releasePlayer();
				
				((RelativeLayout) bridge.activity.findViewById(ViewIds.mainLayout))
						.removeView(bridge.videoView);
				bridge.videoView = null;
				
				bridge.activity.mediaPlayer = null;
			}
		} else if (command.startsWith("#menu:")) {
			if (command.equals("#menu:show")) {
				bridge.activity.menuVisible = true;
				bridge.activity.menuWebView.setVisibility(View.VISIBLE);
				bridge.activity.menuWebView.animate().translationY(bridge.activity.dpToPx(100));
				
				bridge.PlaySfx("TITLE PAGE/SoundFX/MENU_DROPDOWN down.wav");
			} else if (command.equals("#menu:hide")) {
				bridge.activity.menuVisible = false;
				// MenuHideListener is attached so work can follow the end of the slide-up
				// animation.
				bridge.activity.menuWebView.animate().translationY(0f).setListener(new MenuHideListener(this));
				
				bridge.PlaySfx("TITLE PAGE/SoundFX/MENU_DROPDOWN up.wav");
			} else if (command.equals("#menu:forward")) {
				bridge.activity.loadPage("javascript:forceGo();");
			} else if (command.equals("#menu:back")) {
				bridge.activity.loadPage("javascript:forceBack();");
			} else if (command.equals("#menu:home")) {
				bridge.activity.loadPage("javascript:goHome();");
			} else if (command.equals("#menu:mute")) {
				//nothing to do here
			}
		} else if (command.startsWith("#url:")) {
			// Everything after "#url:" is opened as a link.
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(command.substring(5)));
			    bridge.activity.startActivity(intent);
		} else if (command.startsWith("#facebook_email")) {
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://validator.example/share_fb"));
			bridge.activity.startActivity(intent);
		} else if (command.startsWith("#facebook")) {
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://social.example/app_page"));
			bridge.activity.startActivity(intent);
		} else if (command.startsWith("#tweet")) {
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://twitter.com/intent/tweet?url=http%3A%2F%2Fwww.app.example&text=I%27m%20reading%20Niko%20and%20the%20Sword%20of%20Light!"));
			bridge.activity.startActivity(intent);
		} else if (command.startsWith("#review")) {
			bridge.activity.openStorePage();
		} else if (command.startsWith("#sfx:")) {
			// Backslashes become forward slashes so the effect path matches the form PlaySfx uses
			// elsewhere.
			final String lookup = command.substring(5).replace("\\", "/");
			bridge.PlaySfx(lookup);
		} else if (command.startsWith("#doInapp")) {
			bridge.activity.buyUnlock();
		} else if (command.startsWith("#restore")) {
			bridge.activity.restorePurchases(true);
		} else if (command.startsWith("#loaded")) {
			// With an OBB, mounted() is sent at once if it is already mounted; otherwise
			// ObbMountPollTask checks again after 1000 ms.
			if (bridge.activity.obbFileName != null) {
				if (bridge.activity.storageManager.isObbMounted(bridge.activity.obbFileName)) {
					bridge.activity.obbPath = bridge.activity.storageManager.getMountedObbPath(bridge.activity.obbFileName);
					bridge.activity.loadPage("javascript:mounted();");
				} else {
					//poll for mounting
					bridge.activity.pollTask = new ObbMountPollTask(bridge.activity, 0);
					bridge.activity.pollTimer = new Timer();
					bridge.activity.pollTimer.schedule(bridge.activity.pollTask, 1000);
				}
			} else {
				//we are good to go
				bridge.activity.loadPage("javascript:mounted();");
			}
			
			// From here on SensorMotionListener starts posting motion to the page.
			bridge.activity.sensorEnabled = true;
			bridge.activity.notifyInappState();
			bridge.activity.restorePurchases(false);
			
			//notify purchased
			if (bridge.activity.getPrefs().getBoolean("unlocked", false)) {
				bridge.activity.loadPage("javascript:purchased();");
			}
			
			int furthestRead = bridge.activity.getPrefs().getInt("furthestRead", 0);
			bridge.activity.loadPage("javascript:furthest("
					+ Integer.toString(furthestRead) + ");");
			
			//set zoom crop for wide screens
			bridge.activity.loadPage("javascript:setZoom("						
					+ Float.toString(bridge.activity.scale) + ");");
		} else if (command.startsWith("#furthest")) {
			// substring(10) skips "#furthest" and one separator, so "#furthest:12" parses as 12.
			final int furthestLoad = Integer.valueOf(command.substring(9 + 1));
			final int furthestRead = bridge.activity.getPrefs().getInt(
					"furthestRead", 0);

			final SharedPreferences.Editor prefsEdit = bridge.activity
					.getPrefsEditor();
			// Storing the maximum means saved progress never goes backward.
			prefsEdit.putInt("furthestRead",
					Math.max(furthestLoad, furthestRead));
			prefsEdit.commit();
		}
	}
}
