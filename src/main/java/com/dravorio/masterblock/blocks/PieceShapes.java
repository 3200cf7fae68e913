package com.dravorio.masterblock.blocks;

/**
 * The polyomino types a level's tblock entry names by typeId. Each type is given twice as x,y
 * pairs: its cells, and the corners of its outline in order around it (clockwise on screen).
 * Both start at 0,0 and are moved by the level's ox, oy.
 */
public class PieceShapes {
	private static final int[][] CELLS = {
		{0,0}, // 0: monomino
		{0,0, 1,0}, // 1: domino, flat
		{0,0, 0,1}, // 2: domino, upright
		{0,0, 1,0, 2,0}, // 3: I3, flat
		{0,0, 0,1, 0,2}, // 4: I3, upright
		{0,0, 0,1, 1,1}, // 5: L3, open up-right
		{0,0, 1,0, 0,1}, // 6: L3, open down-right
		{0,0, 1,0, 1,1}, // 7: L3, open down-left
		{1,0, 0,1, 1,1}, // 8: L3, open up-left
		{0,0, 1,0, 2,0, 3,0}, // 9: I4, flat
		{0,0, 0,1, 0,2, 0,3}, // 10: I4, upright
		{0,0, 1,0, 0,1, 1,1}, // 11: O
		{0,0, 1,0, 2,0, 1,1}, // 12: T, pointing down
		{1,0, 0,1, 1,1, 2,1}, // 13: T, pointing up
		{0,0, 0,1, 0,2, 1,1}, // 14: T, pointing right
		{1,0, 1,1, 1,2, 0,1}, // 15: T, pointing left
		{0,0, 0,1, 0,2, 1,2}, // 16: L
		{1,0, 1,1, 1,2, 0,2}, // 17: J
		{0,0, 1,0, 2,0, 0,1}, // 18: L, lying
		{0,0, 1,0, 2,0, 2,1}, // 19: J, lying
		{1,0, 2,0, 0,1, 1,1}, // 20: S, flat
		{0,0, 1,0, 1,1, 2,1}, // 21: Z, flat
		{0,0, 0,1, 1,1, 1,2}, // 22: S, upright
		{1,0, 1,1, 0,1, 0,2}, // 23: Z, upright
		{0,0, 1,0, 1,1, 1,2}, // 24: L, turned
		{0,0, 1,0, 0,1, 0,2}, // 25: J, turned
		{2,0, 0,1, 1,1, 2,1}, // 26: L, lying, turned
		{0,0, 0,1, 1,1, 2,1}, // 27: J, lying, turned
	};

	private static final int[][] OUTLINES = {
		{0,0, 1,0, 1,1, 0,1}, // 0
		{0,0, 2,0, 2,1, 0,1}, // 1
		{0,0, 1,0, 1,2, 0,2}, // 2
		{0,0, 3,0, 3,1, 0,1}, // 3
		{0,0, 1,0, 1,3, 0,3}, // 4
		{0,0, 1,0, 1,1, 2,1, 2,2, 0,2}, // 5
		{0,0, 2,0, 2,1, 1,1, 1,2, 0,2}, // 6
		{0,0, 2,0, 2,2, 1,2, 1,1, 0,1}, // 7
		{0,1, 1,1, 1,0, 2,0, 2,2, 0,2}, // 8
		{0,0, 4,0, 4,1, 0,1}, // 9
		{0,0, 1,0, 1,4, 0,4}, // 10
		{0,0, 2,0, 2,2, 0,2}, // 11
		{0,0, 3,0, 3,1, 2,1, 2,2, 1,2, 1,1, 0,1}, // 12
		{0,1, 1,1, 1,0, 2,0, 2,1, 3,1, 3,2, 0,2}, // 13
		{0,0, 1,0, 1,1, 2,1, 2,2, 1,2, 1,3, 0,3}, // 14
		{0,1, 1,1, 1,0, 2,0, 2,3, 1,3, 1,2, 0,2}, // 15
		{0,0, 1,0, 1,2, 2,2, 2,3, 0,3}, // 16
		{0,2, 1,2, 1,0, 2,0, 2,3, 0,3}, // 17
		{0,0, 3,0, 3,1, 1,1, 1,2, 0,2}, // 18
		{0,0, 3,0, 3,2, 2,2, 2,1, 0,1}, // 19
		{0,1, 1,1, 1,0, 3,0, 3,1, 2,1, 2,2, 0,2}, // 20
		{0,0, 2,0, 2,1, 3,1, 3,2, 1,2, 1,1, 0,1}, // 21
		{0,0, 1,0, 1,1, 2,1, 2,3, 1,3, 1,2, 0,2}, // 22
		{0,1, 1,1, 1,0, 2,0, 2,2, 1,2, 1,3, 0,3}, // 23
		{0,0, 2,0, 2,3, 1,3, 1,1, 0,1}, // 24
		{0,0, 2,0, 2,1, 1,1, 1,3, 0,3}, // 25
		{0,1, 2,1, 2,0, 3,0, 3,2, 0,2}, // 26
		{0,0, 1,0, 1,1, 3,1, 3,2, 0,2}, // 27
	};

	private static Point[] moved(int[] pairs, int ox, int oy) {
		Point[] points = new Point[pairs.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point(pairs[2 * i] + ox, pairs[2 * i + 1] + oy);
		}
		return points;
	}

	// getShape: the cells of a type, moved by ox, oy
	public static Point[] getShape(int typeId, int ox, int oy) {
		return moved(CELLS[typeId], ox, oy);
	}

	// getOutline: the outline's corner points of a type, moved by ox, oy
	public static Point[] getOutline(int typeId, int ox, int oy) {
		return moved(OUTLINES[typeId], ox, oy);
	}
}
