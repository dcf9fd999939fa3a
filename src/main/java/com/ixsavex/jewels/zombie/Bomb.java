/*
 * Keeps a list of sprites that shrink toward their centre and vanish: paint() draws each from the
 * shared bitmap array and widens its inset, then move() drops those inset past half their bitmap
 * width.
 */
package com.ixsavex.jewels.zombie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class Bomb {
	class Point{
		int x;
		int y;
		int type;
		int translating;
		
		Point(int x, int y, int type){
			this.x = x;
			this.y = y;
			this.type = type;
		}
	}
	Vector<Point> vector = new Vector<Point>();
	Bitmap[] bitmap;
	int width;
	int height;
	
	public Bomb(Bitmap[] mb, int w, int h) {
		bitmap = mb;
		width = w;
		height = h;
	}
	
	public void add(int x, int y, int type) {
		vector.addElement(new Point(x,y,type));
	}
	
	public void move() {
		for(int i=0; i<vector.size(); i++) {
			// With a 40-pixel bitmap the inset reaches 22 after 11 paints and the sprite is
			// dropped; the i-- keeps the next element from being skipped after a removal.
			if(vector.get(i).translating > bitmap[vector.get(i).type].getWidth()/2) {
				vector.remove(i--);
			}
		}
		vector.trimToSize();
	}
	
	public void paint(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.clipRect(0, 0, width, height);
		for(int i=0; i<vector.size(); i++) {
			canvas.drawBitmap(bitmap[vector.get(i).type], null, new Rect(vector.get(i).x+vector.get(i).translating,vector.get(i).y+vector.get(i).translating,
					vector.get(i).x+bitmap[vector.get(i).type].getWidth()-vector.get(i).translating,vector.get(i).y+bitmap[vector.get(i).type].getHeight()-vector.get(i).translating), paint);
			// Each paint insets all four edges of the sprite by 2 more pixels.
			vector.get(i).translating+=2;
		}
		canvas.restore();
	}
	
}
