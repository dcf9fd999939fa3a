/*
 * Runs the start and settings menu: three checkboxes mirror boolean preferences in the shared
 * "JewelsPrefs" file, and any other clicked view starts GameActivity and finishes the menu. KEYS
 * and BOXES are parallel arrays, so a checkbox's index picks its preference key. The resume button
 * appears only when the opening intent flags a paused game, and it forwards that intent's extras.
 */
package com.ixsavex.jewels.zombie;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class GMenu extends Activity {
	public final static String PREFS_NAME = "JewelsPrefs";
	private final static String[] KEYS = {"isMusic", "isSound", "isVibrate"};
	private final static int[] BOXES = {R.id.music, R.id.sound, R.id.vibrate};
	private SharedPreferences settings;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// A key that was never saved reads as true, so on first run every box starts checked.
		for(int i=0; i<BOXES.length; i++) {
			((CheckBox)findViewById(BOXES[i])).setChecked(settings.getBoolean(KEYS[i], true));
		}
		boolean gamePause = getIntent().getBooleanExtra("gamePause", false);
		findViewById(R.id.resume).setVisibility(gamePause ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		for(int i=0; i<BOXES.length; i++) {
			if(v.getId() == BOXES[i]) {
				// commit writes synchronously, and the return keeps a checkbox click from also
				// starting the game.
				settings.edit().putBoolean(KEYS[i], ((CheckBox)v).isChecked()).commit();
				return;
			}
		}
		Intent itGame = new Intent();
		itGame.setClass(this, GameActivity.class);
		// Resume hands on the "gamePause", "gameLevel" and "gameScore" that GameActivity gave.
		if(v.getId() == R.id.resume) itGame.putExtras(getIntent());
		startActivity(itGame);
		// Every launch finishes the menu, which the tests check through next().
		finish();
	}
}
