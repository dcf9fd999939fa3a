/*
 * Runs the game screen in a full-screen activity. It wires the layout's game view and score bar,
 * restores a paused level and score passed in from the menu, and owns the music, sound effects and
 * vibration behind the public play methods. Sound switches come from shared preferences at
 * creation, and the score is saved on pause. The back key reopens the menu with the current score
 * and level, releases audio, stops the view and finishes.
 */
package com.ixsavex.jewels.zombie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.util.HashMap;

public class GameActivity extends Activity {
	public final static String PREFS_NAME = GMenu.PREFS_NAME;
	private ProgressBar mBar = null;
	private GameView gameView = null;
	private Window window;
	
	public GameSound mGameSound;
	private MediaPlayer mMusicMP;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundMap;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		Log.v("GameActivity", "onCreate().....now");    
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		gameView = findViewById(R.id.game_view);
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The view gets its parent and screen size before init() runs.
		gameView.setParent(this);
		gameView.setScreen(d.getWidth(), d.getHeight());
		gameView.init();

		mBar = findViewById(R.id.scorebar);
		mBar.setMax(100);
		updateBar();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			boolean gamePause = b.getBoolean("gamePause", false);
			// Extras restore state only when the menu marks the game as paused; a missing level or
			// score falls back to 1 and 0.
			if (gamePause) {
				Log.v("Main", "onCreate(), b != null, gamePause=true");
				int gameLevel = b.getInt("gameLevel", 1);
				int gameScore = b.getInt("gameScore", 0);
				gameView.restoreData(gameLevel, gameScore);
			}
		}
		// The constructor flags are overwritten at once by the saved settings, each of which
		// defaults to on.
		mGameSound = new GameSound(false, true, true);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		mGameSound.mMusicOn = settings.getBoolean("isMusic", true);
		mGameSound.mSoundOn = settings.getBoolean("isSound", true);
		mGameSound.mVibrateOn = settings.getBoolean("isVibrate", true);
		initSP();
		playMusic();
	}

	protected void onPause() {
		super.onPause();
		savePreferences();
		// Cancels any queued post of the view itself as a Runnable while the activity is hidden.
		gameView.removeCallbacks(gameView);
		pauseMusic();
	}

	protected void onResume() {
		super.onResume();
		loadPreferences();
		gameView.run();
		resumeMusic();
	}

	protected void savePreferences() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("score", gameView.gameScore);
		editor.commit();
	}

	public void loadPreferences() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitMain();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exitMain() { // game exit (pause)
		Log.v("Main", "exitMain(): GamePause: show Menu");
		// The menu is started before audio is freed and the activity finishes, and it carries
		// score and level so a later resume can restore them.
		doShowMenu(true, gameView.gameScore, gameView.mLevel);
		stopMusic();
		freeSP();
		mMusicMP = null;
		gameView.isRunning = false;
		gameView.removeCallbacks(gameView);
		finish();
	}

	public void doShowMenu(boolean gamePause, int gameScore, int gameLevel) {
		Log.v("Main", "doShowMenu(),gamePause=" + (gamePause?"TRUE":"FALSE"));
		Intent itMenu = new Intent();
		itMenu.setClass(this, GMenu.class);
		itMenu.putExtra("gamePause", gamePause);
		itMenu.putExtra("gameScore", gameScore);
		itMenu.putExtra("gameLevel", gameLevel);
		Log.v("Main", "doShowMenu(), level=" + gameLevel + ", mScore=" + gameScore);
		startActivity(itMenu);
	}

	private void initSP() {
		mSoundPool = new SoundPool(30,AudioManager.STREAM_MUSIC,100);
		mSoundMap = new HashMap<Integer, Integer>();
		// Loads only the effect types from ST_MOVE up to, but not including, ST_MAX; music goes
		// through MediaPlayer instead.
		for(int i=mGameSound.ST_MOVE; i<mGameSound.ST_MAX; i++) {
			int rid = mGameSound.getSoundResIdByType(i);
			int sid = mSoundPool.load(getBaseContext(), rid, 0);
			mSoundMap.put(i, sid);
		}
	}

	public void playSP(int soundType) {
		// The range check matches the keys loaded in initSP, so types 2 to 5 play and any other
		// type is ignored.
		if((soundType>=mGameSound.ST_MOVE) && (soundType<mGameSound.ST_MAX) && (mGameSound.mSoundOn)) {
			int sid = mSoundMap.get(soundType).intValue();
			int volume = 1;
			// Full volume on both sides, priority 0, no loop, normal rate.
			mSoundPool.play(sid, volume, volume, 0, 0, 1);
		}
	}

	private void freeSP() {
		if(mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		if(mSoundMap != null) {
			mSoundMap.clear();
			mSoundMap = null;
		}
	}

	public void playMusic() {
		if(mGameSound.mMusicOn) {
			// stopMusic releases and nulls the player, so a fresh one is created on each call and
			// playback restarts from the beginning.
			stopMusic();
			if(mMusicMP == null) {
				int rid = mGameSound.getSoundResIdByType(mGameSound.ST_MUSIC);
				mMusicMP = MediaPlayer.create(getBaseContext(), rid);
			}

			mMusicMP.start();
			mMusicMP.setLooping(true);
		}
	}

	private void pauseMusic() {
		if(mMusicMP != null) {
			if(mMusicMP.isPlaying()) mMusicMP.pause();
		}
	}

	private void resumeMusic() {
		if(mMusicMP != null) {
			// Does nothing after stopMusic, since the player is then null.
			mMusicMP.start();
		}
	}

	private void stopMusic() {
		if(mMusicMP != null) {
			if(mMusicMP.isPlaying()) mMusicMP.stop();
			mMusicMP.release();
			mMusicMP = null;
		}
	}

	public void playVibrate() {
		if(mGameSound.mVibrateOn) {
			try {
				Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = {10,30,20,10}; //OFF/ON/OFF/ON//
				// A repeat index of -1 plays the pattern once; any failure, such as a missing
				// vibrator service, is ignored.
				vibrator.vibrate(pattern, -1);
			}
			catch (Exception e) {}
		}
	}

	private void mySleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (Exception e) {}
	}

	public void updateBar() {
		// Progress is the share of the level target reached, e.g. 150 of 600 gives 25, and the
		// cast drops any fraction.
		float percent = gameView.curScore * 100f / gameView.getCurLevelScore();
		mBar.setProgress((int)percent);
	}
}
