/*
 * Integer grid point with public mutable fields, plus static helpers that measure the extent of a
 * cell array, such as a block's width and height.
 */
package com.dravorio.masterblock.blocks;

public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Width as max x minus min x plus one; x values 1,2,4 give 4, and a null or empty array gives
	 * 0.
	 */
	public static int spanX(Point[] array) {
		int width = 0;
		if (array == null || array.length == 0) {
			return width;
		}
		int len = array.length;
		int minX = Integer.MAX_VALUE;
		int maxX = 0;
		for (int index = 0; index < len; index++) {
			if (array[index].x < minX) {
				minX = array[index].x;
			}
			if (array[index].x > maxX) {
				maxX = array[index].x;
			}
		}
		width = maxX - minX + 1;
		return width;
	}

	public static int spanY(Point[] array) {
		int height = 0;
		if (array == null || array.length == 0) {
			return height;
		}
		int len = array.length;
		int minY = Integer.MAX_VALUE;
		int maxY = 0;
		for (int index = 0; index < len; index++) {
			if (array[index].y < minY) {
				minY = array[index].y;
			}
			if (array[index].y > maxY) {
				maxY = array[index].y;
			}
		}
		height = maxY - minY + 1;
		return height;
	}

	/**
	 * A null array gives 0, but an empty one gives Integer.MAX_VALUE because the loop never runs.
	 */
	public static int minX(Point[] array) {
		int minX = 0;
		if (array == null) {
			return minX;
		}
		minX = Integer.MAX_VALUE;
		for (Point point : array) {
			if (minX > point.x) {
				minX = point.x;
			}
		}
		return minX;
	}

	public static int minY(Point[] array) {
		int minY = 0;
		if (array == null) {
			return minY;
		}
		minY = Integer.MAX_VALUE;
		for (Point point : array) {
			if (minY > point.y) {
				minY = point.y;
			}
		}
		return minY;
	}

	public void setX(int x) {
		this.x = x;
	}

	/**
	 * A null point never matches.
	 */
	public boolean isSamePoint(Point p) {
		return p != null && p.x == x && p.y == y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
