/*
 * Drives the app with Robolectric: menu and game activities are built from intents, clicks and
 * keys are performed on them, and the next started intent is read back to follow each hand-over.
 * The board tests replace the random deal with DEAL and tap cells. They then check the jewels
 * recorded by the Bomb, both scores, the score bar, the vibrator and the level. Private player
 * state is read by reflection.
 */
package com.ixsavex.jewels.zombie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	// Column 7 takes a line by the swap (6,2)-(7,2); column 0 by (0,7)-(1,7), whose fall lines up row 7.
	private final static String[] DEAL = {"23232320", "45454540", "23232303", "45454545",
			"13232323", "05454545", "03232323", "10154545"};

	@Before
	public void setUp() {
		// Every data source gets a MediaInfo, so the shadow MediaPlayer can load the game's music
		// without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo());
	}

	private ActivityController<GameActivity> play(Intent it) {
		// setup runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(GameActivity.class, it).setup();
	}

	private Intent next(Activity a) {
		// Takes the next started intent and checks that the activity that launched it finished
		// itself.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertTrue(a.isFinishing());
		return it;
	}

	private GameView view(Activity game) {
		return game.findViewById(R.id.game_view);
	}

	private MediaPlayer music(GameActivity game) throws Exception {
		// The field is private, so it is read by reflection; a null result means no music player
		// was made.
		Field f = GameActivity.class.getDeclaredField("mMusicMP");
		f.setAccessible(true);
		return (MediaPlayer)f.get(game);
	}

	private GameView dealt() {
		GameView v = view(play(new Intent()).get());
		for(int y=0; y<8; y++) {
			// Each DEAL string is one row: character x of row y becomes board[x][y], replacing the
			// random deal after init.
			for(int x=0; x<8; x++) v.board[x][y] = DEAL[y].charAt(x) - '0';
		}
		return v;
	}

	private void tap(GameView v, int x, int y) {
		// Presses the middle of cell (x, y), given the 40-pixel cells these tests expect; the
		// event reaches onTouchEvent through dispatchTouchEvent.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * 40 + 20, y * 40 + 20, 0));
	}

	private void assertBomb(GameView v, int i, int x, int y, int type) {
		// Bomb entries hold pixel positions, so cell coordinates are scaled by the same 40.
		assertEquals(x * 40, v.bomb.vector.get(i).x);
		assertEquals(y * 40, v.bomb.vector.get(i).y);
		assertEquals(type, v.bomb.vector.get(i).type);
	}

	@Test
	public void newGameStartsTheBoardAndMusic() throws Exception {
		GMenu menu = Robolectric.buildActivity(GMenu.class).setup().get();
		// Opened without extras, the menu has no paused game, so resume is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.resume).getVisibility());
		menu.findViewById(R.id.new_game).performClick();
		Intent it = next(menu);
		assertEquals(GameActivity.class.getName(), it.getComponent().getClassName());
		GameActivity game = play(it).get();
		assertTrue(view(game).isRunning);
		assertEquals(0, ((ProgressBar)game.findViewById(R.id.scorebar)).getProgress());
		assertTrue(music(game).isPlaying());
	}

	@Test
	public void backShowsThePausedMenu() {
		GameActivity game = play(new Intent()).get();
		view(game).gameScore = 70;
		view(game).mLevel = 2;
		// Back in the game should hand the view's score and level to a paused menu.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent it = next(game);
		assertEquals(GMenu.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getBooleanExtra("gamePause", false));
		assertEquals(70, it.getIntExtra("gameScore", 0));
		assertEquals(2, it.getIntExtra("gameLevel", 0));
	}

	@Test
	public void resumeGoesOnAtTheLevelAndScore() {
		Intent paused = new Intent().putExtra("gamePause", true).putExtra("gameLevel", 3).putExtra("gameScore", 120);
		GMenu menu = Robolectric.buildActivity(GMenu.class, paused).setup().get();
		menu.findViewById(R.id.resume).performClick();
		GameView v = view(play(next(menu)).get());
		assertEquals(3, v.mLevel);
		assertEquals(120, v.gameScore);
	}

	@Test
	public void uncheckedSettingsAreSavedAndHonoured() throws Exception {
		GMenu menu = Robolectric.buildActivity(GMenu.class).setup().get();
		// Every box starts checked when nothing is saved, so one click each unchecks all three.
		for(int id : new int[] {R.id.music, R.id.sound, R.id.vibrate}) menu.findViewById(id).performClick();
		SharedPreferences p = menu.getSharedPreferences(GMenu.PREFS_NAME, Context.MODE_PRIVATE);
		assertFalse(p.getBoolean("isMusic", true) || p.getBoolean("isSound", true) || p.getBoolean("isVibrate", true));
		menu.findViewById(R.id.new_game).performClick();
		GameActivity game = play(next(menu)).get();
		assertFalse(game.mGameSound.mMusicOn || game.mGameSound.mSoundOn || game.mGameSound.mVibrateOn);
		// With music off, no player is created.
		assertNull(music(game));
	}

	@Test
	public void leavingSavesTheScoreAndPausesTheMusic() throws Exception {
		ActivityController<GameActivity> c = play(new Intent());
		view(c.get()).gameScore = 50;
		MediaPlayer mp = music(c.get());
		// Pausing should save gameScore under "score" and pause the player; resuming restarts the
		// same player.
		c.pause();
		assertEquals(50, c.get().getSharedPreferences(GMenu.PREFS_NAME, Context.MODE_PRIVATE).getInt("score", 0));
		assertFalse(mp.isPlaying());
		c.resume();
		assertTrue(mp.isPlaying());
	}

	@Test
	public void swapMakingALineClearsAndScoresIt() {
		GameView v = dealt();
		tap(v, 6, 2);
		tap(v, 7, 2);
		// The first pass clears only column 7, and cells are scanned bottom first, so the Bomb
		// holds rows 2, 1 and 0 of kind 0.
		for(int i=0; i<3; i++) assertBomb(v, i, 7, 2 - i, 0);
		assertFalse(v.board[7][0] == 0 && v.board[7][1] == 0 && v.board[7][2] == 0);
		// At least 30, because the refill may set off further lines.
		assertTrue(v.gameScore >= 30);
		assertEquals(v.gameScore, v.curScore);
		ProgressBar bar = ((Activity)v.getContext()).findViewById(R.id.scorebar);
		// The bar shows percent of the level target: 30 points at level 1 give 30 * 100 / 200 =
		// 15.
		assertEquals(v.curScore * 100 / v.getCurLevelScore(), bar.getProgress());
		// Each frame draws the shrinking jewels and run() moves the Bomb, which drops them.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
		// Twenty 50 ms idles run twenty frames, a second in all, by which time every falling jewel
		// should be gone.
		for(int i=0; i<20; i++) {
			v.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(v.bomb.vector.isEmpty());
	}

	@Test
	public void swapMakingNoLineIsSwappedBack() {
		GameView v = dealt();
		int[][] before = new int[8][];
		for(int x=0; x<8; x++) before[x] = v.board[x].clone();
		tap(v, 4, 0);
		tap(v, 5, 0);
		// The board equals its copy because the failed swap was undone, and no points were given.
		assertArrayEquals(before, v.board);
		assertEquals(0, v.gameScore);
		Vibrator vibrator = (Vibrator)v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// A vibration pattern was set, showing that the failed swap vibrated.
		assertArrayEquals(new long[] {10, 30, 20, 10}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void fallMakingALineScoresAgain() {
		GameView v = dealt();
		tap(v, 0, 7);
		tap(v, 1, 7);
		// After the three jewels from column 0, entry 3 is kind 1 at (0,7): the first jewel of the
		// second pass, from the row 7 line made by the fall.
		for(int i=0; i<3; i++) assertBomb(v, i, 0, 7 - i, 0);
		assertBomb(v, 3, 0, 7, 1);
		// Two passes of at least three jewels each give at least 60.
		assertTrue(v.gameScore >= 60);
	}

	@Test
	public void reachingTheTargetStartsTheNextLevel() {
		GameView v = dealt();
		// 10 short of the level 1 target of 200, so the swap's 30 points cross it.
		v.curScore = v.getCurLevelScore() - 10;
		tap(v, 6, 2);
		tap(v, 7, 2);
		assertEquals(2, v.mLevel);
		// The 20 points past the target are dropped.
		assertEquals(0, v.curScore);
	}
}
