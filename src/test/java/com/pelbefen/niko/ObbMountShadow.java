/*
 * Replaces StorageManager's OBB calls in tests: mount and unmount answer through the listener
 * straight away, and the static records let tests see requests and mounts and reset them.
 */
package com.pelbefen.niko;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the system's OBB mounting: an expansion file that exists is mounted at once, its
 * contents in a folder of the app's cache. Every mount request is kept.
 */
@Implements(StorageManager.class)
public class ObbMountShadow extends ShadowStorageManager {
	/**
	 * Static, so shared by all instances; launch clears both.
	 */
	static final List<String> requests = new ArrayList<String>();
	static final Map<String, String> mounted = new HashMap<String, String>();

	@Implementation
	protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
		requests.add(rawPath);
		// A missing file is only recorded: there is no mount and no listener call.
		if (!new File(rawPath).exists()) {
			return false;
		}
		// Every mounted file shares the same folder, the cache's obb directory.
		File contents = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obb");
		contents.mkdirs();
		mounted.put(rawPath, contents.getPath());
		// The listener is called before returning, so the caller learns of the mount during
		// mountObb itself.
		listener.onObbStateChange(rawPath, OnObbStateChangeListener.MOUNTED);
		return true;
	}

	@Implementation
	protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
		mounted.remove(rawPath);
		listener.onObbStateChange(rawPath, OnObbStateChangeListener.UNMOUNTED);
		return true;
	}

	@Implementation
	protected boolean isObbMounted(String rawPath) {
		return mounted.containsKey(rawPath);
	}

	@Implementation
	protected String getMountedObbPath(String rawPath) {
		// Returns null for a file that is not mounted.
		return mounted.get(rawPath);
	}
}
