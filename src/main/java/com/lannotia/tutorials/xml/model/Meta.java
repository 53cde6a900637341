/*
 * Holder of flags, id, title and thumbnail Bitmap, plus a Device the constructor creates with
 * defaults.
 */
package com.lannotia.tutorials.xml.model;

import android.graphics.Bitmap;

public class Meta {
	public boolean EndGuideOnPreviousTagNavigation;
	public String Id;
	public boolean ShowDoneButtonAtTheEnd;
	public Bitmap Thumbnail;
	public String Title;
	public Device Device;
	
	public Meta() {
		Device = new Device();
	}
}
