/*
 * Plays short sound effects through one SoundPool. Call init first, then load each raw resource
 * under a number the caller picks, and play by that number.
 */
package com.fenlezo.android.tuan800.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 短音效播放：init 建 SoundPool，load 把 raw 资源以调用方给的编号载入，play 按编号播放。
 */
public class SoundPlayer {
	private SoundPool mSoundPool;
	/** 调用方的编号 -> SoundPool 的声音 id */
	private SparseIntArray mSounds = new SparseIntArray();

	@SuppressWarnings("deprecation")
	public void init(Context context) {
		// Calling init again releases the old pool and forgets every loaded number, so the sounds
		// must be loaded again.
		if (mSoundPool != null) {
			mSoundPool.release();
			mSounds.clear();
		}
		// Allows at most 4 sounds to play at the same time on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void load(Context context, int rawResId, int soundId) {
		// mSoundPool is null until init has run, so loading before init fails. Reusing a number
		// replaces the earlier sound id.
		mSounds.put(soundId, mSoundPool.load(context, rawResId, 1));
	}

	/** loop：0 播一次，-1 一直循环 */
	public void play(int soundId, int loop) {
		// 0 is the default for a number that was never loaded, so such a number plays nothing.
		int id = mSounds.get(soundId, 0);
		if (id != 0) {
			// Plays at full volume on both channels and at normal rate. The loop value is passed
			// through as given.
			mSoundPool.play(id, 1f, 1f, 1, loop, 1f);
		}
	}
}
