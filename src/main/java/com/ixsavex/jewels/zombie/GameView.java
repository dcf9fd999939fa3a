/*
 * Plays the match-three board as a custom View, where board[x][y] holds an index into JEWELS and
 * mJewel and x is the column. setParent and setScreen must come before init and any swap, because
 * init scales the bitmaps to mCell and sizes the Bomb, and swap reports sounds and the bar through
 * the parent. A touch selects or swaps cells. swap clears lines found by findLines, drops the
 * columns, refills them and repeats until no line is left, adding points to both the running total
 * and the per-level score. run reposts itself every 50 ms to move the Bomb and redraw while
 * isRunning holds.
 */
package com.ixsavex.jewels.zombie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * The 8 x 8 board: a tap selects a jewel, a tap beside it swaps the two, and lines of three or more
 * of one kind are cleared, scored and filled from the top.
 */
public class GameView extends View implements Runnable {
	public final static int SIZE = 8;
	private final static int[] JEWELS = {R.drawable.jewel0, R.drawable.jewel1, R.drawable.jewel2,
			R.drawable.jewel3, R.drawable.jewel4, R.drawable.jewel5};
	private final static int POINTS = 10;
	public boolean isRunning = false;
	public int gameScore = 0;
	public int curScore = 0;
	public int mLevel = 1;
	int[][] board = new int[SIZE][SIZE];
	int selX = -1;
	int selY = -1;
	Bomb bomb;
	private GameActivity mParent;
	private int mCell;
	private Bitmap[] mJewel = new Bitmap[JEWELS.length];
	private Paint paint = new Paint();
	private Random random = new Random();

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParent(GameActivity parent) {
		mParent = parent;
	}

	public void setScreen(int width, int height) {
		// Integer division: a 320-pixel width gives 40-pixel cells, and any leftover pixels on the
		// right lie outside the board.
		mCell = width / SIZE;
	}

	public void init() {
		for(int x=0; x<SIZE; x++) {
			for(int y=0; y<SIZE; y++) {
				// Each jewel is dealt again while it ends a line with the two before it.
				do {
					board[x][y] = random.nextInt(JEWELS.length);
				} while((x>1 && board[x-1][y]==board[x][y] && board[x-2][y]==board[x][y])
						|| (y>1 && board[x][y-1]==board[x][y] && board[x][y-2]==board[x][y]));
			}
		}
		// The bitmaps are scaled once here, so a later setScreen does not resize them.
		for(int i=0; i<JEWELS.length; i++) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), JEWELS[i]);
			mJewel[i] = Bitmap.createScaledBitmap(b, mCell, mCell, true);
		}
		bomb = new Bomb(mJewel, mCell * SIZE, mCell * SIZE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		isRunning = true;
	}

	public void restoreData(int level, int score) {
		mLevel = level;
		gameScore = score;
	}

	public int getCurLevelScore() {
		// The target grows by 200 per level: level 3 needs 600 points of curScore.
		return 200 * mLevel;
	}

	public void run() {
		if(isRunning) {
			bomb.move();
			// Reposting itself makes a 50 ms frame loop; once isRunning is cleared, the next
			// scheduled call does not repost.
			invalidate();
			postDelayed(this, 50);
		}
	}

	protected void onDraw(Canvas canvas) {
		for(int x=0; x<SIZE; x++) {
			for(int y=0; y<SIZE; y++) {
				canvas.drawBitmap(mJewel[board[x][y]], x * mCell, y * mCell, paint);
			}
		}
		// The selection is drawn with the same stroke paint, so only an outline marks the selected
		// cell.
		if(selX >= 0) canvas.drawRect(selX * mCell, selY * mCell, (selX + 1) * mCell, (selY + 1) * mCell, paint);
		bomb.paint(canvas, paint);
	}

	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX() / mCell;
		int y = (int)event.getY() / mCell;
		// Only a press counts; moves, releases and taps below or right of the board are consumed
		// and ignored.
		if(event.getAction() != MotionEvent.ACTION_DOWN || x >= SIZE || y >= SIZE) return true;
		// Adjacency is a Manhattan distance of 1, so a diagonal or distant tap, or a tap on the
		// selected cell itself, just moves the selection.
		if(selX >= 0 && Math.abs(x - selX) + Math.abs(y - selY) == 1) {
			swap(selX, selY, x, y);
			// Only selX is reset, since selY is read only while selX is set.
			selX = -1;
		} else {
			selX = x;
			selY = y;
		}
		invalidate();
		return true;
	}

	private void swap(int x1, int y1, int x2, int y2) {
		GameSound s = mParent.mGameSound;
		exchange(x1, y1, x2, y2);
		boolean[][] line = new boolean[SIZE][SIZE];
		// A swap that makes no line is undone at once, so the board never keeps such a move.
		if(!findLines(line)) {
			exchange(x1, y1, x2, y2);
			mParent.playSP(s.ST_MOVE);
			mParent.playVibrate();
			return;
		}
		mParent.playSP(s.ST_MOVE_OK);
		do {
			for(int x=0; x<SIZE; x++) {
				// The column is rebuilt from the bottom: kept jewels fall, new ones fill the top.
				int to = SIZE;
				// Scanning bottom up, each kept jewel goes to the lowest free slot: with rows 5 to
				// 7 marked, row 4 lands at 7 and rows 0 to 2 are refilled.
				for(int y=SIZE-1; y>=0; y--) {
					if(line[x][y]) {
						// Cleared jewels go to the Bomb at their old pixel position and kind,
						// column by column and bottom first. Each scores POINTS once, even if it
						// lies in both a row line and a column line.
						bomb.add(x * mCell, y * mCell, board[x][y]);
						gameScore += POINTS;
						curScore += POINTS;
					} else {
						board[x][--to] = board[x][y];
					}
				}
				while(to > 0) board[x][--to] = random.nextInt(JEWELS.length);
			}
			mParent.playSP(s.ST_DROP);
			// The refill may line up new jewels, so lines are sought again on a fresh grid, and
			// each cascade is cleared and scored in turn.
			line = new boolean[SIZE][SIZE];
		} while(findLines(line));
		// The level is checked once, after all cascades, and points past the target are dropped:
		// at level 1, 190 plus 30 gives level 2 with curScore 0.
		if(curScore >= getCurLevelScore()) {
			mLevel++;
			curScore = 0;
			mParent.playSP(s.ST_LEVEL);
		}
		mParent.updateBar();
	}

	private void exchange(int x1, int y1, int x2, int y2) {
		int t = board[x1][y1];
		board[x1][y1] = board[x2][y2];
		board[x2][y2] = t;
	}

	/** Marks in line every jewel in a row or column of three or more of one kind. */
	private boolean findLines(boolean[][] line) {
		boolean found = false;
		for(int x=0; x<SIZE; x++) {
			for(int y=0; y<SIZE; y++) {
				int k = board[x][y];
				// Overlapping triples cover longer runs: four in a row are marked by the triples
				// starting at x and at x+1.
				if(x < SIZE-2 && board[x+1][y] == k && board[x+2][y] == k) {
					line[x][y] = line[x+1][y] = line[x+2][y] = found = true;
				}
				if(y < SIZE-2 && board[x][y+1] == k && board[x][y+2] == k) {
					line[x][y] = line[x][y+1] = line[x][y+2] = found = true;
				}
			}
		}
		return found;
	}
}
