/*
 * Background thread that creates the shared SoundPool with sfxCount streams and queues each
 * sfxResIds entry for loading in index order; any exception ends it silently.
 */
package com.renrolia.sweetandbubbleads;

import android.media.AudioManager;
import android.media.SoundPool;

final class SoundLoader extends Thread {

	@Override
	public final void run() {
		try{
		SoundManager.soundPool = new SoundPool(SoundManager.sfxCount, AudioManager.STREAM_MUSIC, 0);
		int i = 0;
		do {
			if(i>=SoundManager.sfxResIds.length)
				return;
			SoundManager.soundPool.load(SoundManager.context, com.renrolia.sweetandbubbleads.SoundManager.sfxResIds[i], 1);
			i++;
		} while(true);
		}catch(Exception ex){}
		}
}
