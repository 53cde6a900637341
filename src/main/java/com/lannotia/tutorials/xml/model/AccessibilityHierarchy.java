package com.lannotia.tutorials.xml.model;

import com.lannotia.core.accessibility.BasicAccessibilityNodeInfo;

/**
 * The screen a step was recorded on: its rotation and size, the app in front, and the node tree
 * (the accessibilityContext element of a tag).
 */
public class AccessibilityHierarchy {
	private int rotation;
	private int screenWidth;
	private int screenHeight;
	private String packageName = "";
	private String packageVersion = "";
	private BasicAccessibilityNodeInfo rootNode;

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}

	public BasicAccessibilityNodeInfo getRootNode() {
		return rootNode;
	}

	public void setRootNode(BasicAccessibilityNodeInfo rootNode) {
		this.rootNode = rootNode;
	}
}
