/*
 * Plain holder of a selection rectangle's corners and an int code for its drawing type. Tag turns
 * the corners into a Rect as left X1, top Y1, right X2, bottom Y2. toString renders the corners
 * and maps each known code to its name, so a code outside 1 to 3 prints as UNKNOWN.
 */
package com.lannotia.tutorials.xml.model;

public class Pixco {
    public static final int UNKNOWN_DRAWING_TYPE = 0;
    public static final int RECTANGLE_CLICK_DRAWING_TYPE = 1;
    public static final int GESTURE_DRAWING_TYPE = 2;
    public static final int RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE = 3;

	public int DrawingType;
	public int X1;
	public int X2;
	public int Y1;
	public int Y2;
	
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(" [Sel rect]: [" + X1 + "," + Y1 + "][" + X2 + "," + Y2 + "] ");
		
		String drawingTypeStr = "UNKNOWN";
		if(DrawingType == RECTANGLE_CLICK_DRAWING_TYPE)
			drawingTypeStr = "RECTANGLE_CLICK";
		else if(DrawingType == GESTURE_DRAWING_TYPE)
			drawingTypeStr = "GESTURE";
		else if(DrawingType == RECTANGLE_CLICK_AND_HOLD_DRAWING_TYPE)
			drawingTypeStr = "RECTANGLE_CLICK_AND_HOLD";
		
		stringBuilder.append(" [DrawingType]: " + drawingTypeStr);
		return stringBuilder.toString(); 
	}
}
