/*
 * Holds the music, sound and vibration switches and maps sound-type codes to raw audio resources.
 */
package com.ixsavex.jewels.zombie;

public class GameSound
{
	public final int ST_MUSIC      = 1;
	public final int ST_MOVE       = 2;
	public final int ST_MOVE_OK    = 3;
	public final int ST_LEVEL      = 4;
	public final int ST_DROP       = 5;
	/**
	 * ST_MAX is an exclusive upper bound rather than a sound; callers loop from ST_MOVE up to it.
	 */
	public final int ST_MAX        = 6;
	
	public boolean mMusicOn = false;
	public boolean mSoundOn = false;
	public boolean mVibrateOn = false;
	
	private final int mMusicId = R.raw.music;
	
	public GameSound(boolean bMusicOn, boolean bSoundOn, boolean bVibrateOn)
	{
		mMusicOn   = bMusicOn;
		mSoundOn   = bSoundOn;
		mVibrateOn = bVibrateOn;
	}
	
	public int getSoundResIdByType(int soundType)
	{
		// Any code without a branch, including ST_MAX, yields 0.
		int rid = 0;
		if(soundType==ST_MUSIC) {
			rid = R.raw.music;
		}
		else if(soundType==ST_MOVE) {
			rid = R.raw.move;
		}
		else if(soundType==ST_MOVE_OK) {
			rid = R.raw.move_ok;
		}
		else if(soundType==ST_LEVEL) {
			rid = R.raw.nextlevel;
		}
		else if(soundType==ST_DROP) {
			rid = R.raw.drop1;
		}
		return rid;
	}
}
