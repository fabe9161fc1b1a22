package com.pelbefen.niko;

import android.media.SoundPool;

/**
 * Plays each sample once as soon as its SoundPool load completes, at volume 0.05 on both channels,
 * priority 1, no loop, normal rate.
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

	final NikoActivity.WebAppInterface bridge;
	
	SoundLoadListener(NikoActivity.WebAppInterface bridge) {
		this.bridge = bridge;
	}
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		soundPool.play(sampleId, 0.05f, 0.05f, 1, 0, 1f);
	}

}
