/*
 * Static helpers over an Android accessibility node tree: they find scrollable nodes upward or
 * downward, collect nodes by text or content description, group text nodes under their nearest
 * clickable ancestor, clip node bounds to the display, inject a swipe and wrap compat calls that
 * may fail. The traversals recycle the intermediate nodes they pass over and do not keep. The node
 * a caller passes in is not recycled by the top-level call. Returned nodes are handed to the
 * caller.
 */
package com.lannotia.core.accessibility.utils;

import android.app.Instrumentation;
import android.graphics.Rect;
import android.os.SystemClock;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lannotia.core.logger.ApLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AccessibilityUtils {

	private static final String EMPTY_STRING = "";

	/**
	 * Returns startNode itself when it is scrollable; otherwise climbs parent by parent and
	 * returns the nearest scrollable ancestor, or null at the top of the tree.
	 */
	public static AccessibilityNodeInfo findScrollableNodeUpward(AccessibilityNodeInfo startNode) {

		AccessibilityNodeInfo parentNode;
		//check if it is not already scrollable
		if (startNode.isScrollable()) {
			return startNode;
		}

		//try to find a scrollable parent
		parentNode = startNode.getParent();
		
		while (parentNode != null) {
			if (parentNode.isScrollable()) {
				return parentNode;
			}

			// The next parent is fetched before the current one is recycled, because a recycled
			// node can no longer be queried.
			AccessibilityNodeInfo temp = parentNode.getParent();
			parentNode.recycle();
			parentNode = temp;

		}

		return null;
	}


	/**
	 * Executes a depth-first traversal and returns the first scrollable node found, or null
	 */
	public static AccessibilityNodeInfo findScrollableNodeDownward(AccessibilityNodeInfo currentNode) {

		// Pre-order search: a node is tested before its children, and children are searched in
		// index order, so the first match wins. The null check also covers getChild returning
		// null.
		if (currentNode == null)
			return null;

		//check if it is not already scrollable
		if (currentNode.isScrollable()) {
			return currentNode;
		}

		for (int i=0;i<currentNode.getChildCount();i++) {

			AccessibilityNodeInfo childNode = currentNode.getChild(i);
			AccessibilityNodeInfo matchingNode = AccessibilityUtils.findScrollableNodeDownward(childNode);

			// When a child's subtree holds the match, that child is not recycled and the search
			// stops. A child with no match is recycled before its next sibling is searched.
			if (matchingNode != null) { 
				return matchingNode;
			}
			else if (childNode != null) {
				childNode.recycle();
			}
		}

		return null;
	} 


	/**
	 * Returns the visible scrollable node with the biggest area in the subtree; a ListView is preferred
	 */
	public static AccessibilityNodeInfo findBiggestScrollableNodeDownward(AccessibilityNodeInfo currentNode) {

		// The current node is the first candidate only if it is scrollable and visible. Each child
		// subtree's best result is then compared against the running candidate.
		AccessibilityNodeInfo maxAreaScrollableNode = null;

		if (currentNode == null) 
			return null;

		if (currentNode.isScrollable() && isVisibleToUser(currentNode)) {
			maxAreaScrollableNode = currentNode;
		}

		for (int i=0;i<currentNode.getChildCount();i++) {

			AccessibilityNodeInfo childNode = currentNode.getChild(i);

			if (childNode != null) {

				AccessibilityNodeInfo node = AccessibilityUtils.findBiggestScrollableNodeDownward(childNode);

				if (node != null) {

					if (maxAreaScrollableNode == null) {
						maxAreaScrollableNode = node;
					}
					else {

						Rect nodeBounds = new Rect();
						node.getBoundsInScreen(nodeBounds);
						// Example: a held candidate of 1080x800 (864000) against a subtree result
						// of 1080x1000 (1080000) makes the subtree result the new candidate.
						int currentParentArea = nodeBounds.width() * nodeBounds.height();

						Rect maxAreaNodeBounds = new Rect();
						maxAreaScrollableNode.getBoundsInScreen(maxAreaNodeBounds);
						int maxNodeArea = maxAreaNodeBounds.width() * maxAreaNodeBounds.height();

						// The ListView shortcut applies only when a candidate already exists. The
						// ListView result is then returned at once, whatever its area, and later
						// siblings are not searched.
						if (node.getClassName().toString().contains("ListView")) {
							maxAreaScrollableNode = node;
							if (maxAreaScrollableNode != childNode) {
								childNode.recycle();
							}
							return maxAreaScrollableNode;
						}

						//update result
						if (currentParentArea >= maxNodeArea) {
							maxAreaScrollableNode = node;
						}
					}

				}

				// A child is kept only when it became the current candidate itself.
				if (maxAreaScrollableNode != childNode) {
					//we didn't find a node we kept then we can recycle
					childNode.recycle();
				}
			}
		}

		return maxAreaScrollableNode;
	} 

	/**
	 * Returns the last node in the search list that sits at index pos or whose text or content
	 * description equals text, ignoring case; nodes that match neither way are recycled. Example:
	 * for [A, B, C] with pos 1 where C's text equals text, B is picked at index 1 and then
	 * replaced by C.
	 */
	public static AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo rootNode, String text, int pos) {

		List<AccessibilityNodeInfo> nodeInfos = AccessibilityUtils.findNodesByText(rootNode, text);

		int i = 0;
		AccessibilityNodeInfo resultNode = null;

		for(AccessibilityNodeInfo nodeInfo : nodeInfos) {
			CharSequence visibleText = nodeInfo.getText();
			CharSequence invisibleText = nodeInfo.getContentDescription();

			if (i == pos
					|| (visibleText != null && text.equalsIgnoreCase(visibleText.toString()))
					|| (invisibleText != null && text.equalsIgnoreCase(invisibleText.toString()))
					) 
			{
				resultNode = nodeInfo;
			}
			else {
				nodeInfo.recycle();
			}

			i++;
		}

		return resultNode;
	}

	public static List<AccessibilityNodeInfo> findNodesByText(AccessibilityNodeInfo rootNode, String text) {
		List<AccessibilityNodeInfo> nodeInfoList;

		// The platform text search runs first. Only when it finds nothing does the walk over
		// content descriptions run.
		nodeInfoList =  rootNode.findAccessibilityNodeInfosByText(text);
		if(nodeInfoList.size() > 0) {
			return nodeInfoList;
		}
		else {
			List<AccessibilityNodeInfo> nodeInfoListFinal = new ArrayList<AccessibilityNodeInfo>();
			findNodesByContentDescription(rootNode, text, nodeInfoListFinal);
			return nodeInfoListFinal;
		}
	}


	public static void findNodesByContentDescription(AccessibilityNodeInfo rootNode, String text, List<AccessibilityNodeInfo> nodeInfoList) {

		if(rootNode == null)
			return;

		CharSequence contentDescription = rootNode.getContentDescription();
		// The match is a case-sensitive substring test. A matching node is added, and its children
		// are not searched.
		if(contentDescription != null && contentDescription.toString().contains(text)) {
			nodeInfoList.add(rootNode);
		}

		else {
			int totalChildren = rootNode.getChildCount();
			for(int i = 0; i < totalChildren ; i++) {
				AccessibilityNodeInfo childNode = rootNode.getChild(i);				
				findNodesByContentDescription(childNode, text, nodeInfoList);
				
				// Children that were added to the list are not recycled, so the caller can still
				// use them.
				if (childNode != null && !nodeInfoList.contains(childNode)) {
					childNode.recycle();
				}
			}
		}
	}



	/**
	 * This will find all the nodes that have a non-empty text or content description
	 * @param rootNode is the root of the graph that will be used to perform the search
	 * @param retNodes an array list that stores the results. 
	 */
	public static void findNodesWithNonEmptyText(AccessibilityNodeInfo rootNode, ArrayList<AccessibilityNodeInfo> retNodes) {
		// The root is passed twice so the helper can tell which node it must never recycle.
		findNodesWithNonEmptyText(rootNode, rootNode, retNodes);
	}

	private static void findNodesWithNonEmptyText(AccessibilityNodeInfo rootNode, AccessibilityNodeInfo crtNode, ArrayList<AccessibilityNodeInfo> retNodes) {

		if (crtNode == null)
			return;

		// A LinearLayout is never collected itself, only searched through, even when it has text.
		if (!crtNode.getClassName().toString().equalsIgnoreCase("android.widget.LinearLayout") ) {

			String text = StringUtils.getStringFromCharSeq(crtNode.getText());
			// Content description is checked only when text is empty. A collected node returns
			// here, so its subtree is skipped and the node stays unrecycled.
			if (!text.isEmpty()) {
				retNodes.add(crtNode);
				return;
			}

			String contentDescription = StringUtils.getStringFromCharSeq(crtNode.getContentDescription());
			if (!contentDescription.isEmpty()) {
				retNodes.add(crtNode);
				return;
			}

		}

		//proceed to children
		for (int i=0;i<crtNode.getChildCount();i++) {

			AccessibilityNodeInfo crtChild = crtNode.getChild(i);
			if (crtChild == null)
				continue;

			//skip non visible children
			if (!AccessibilityUtils.isVisibleToUser(crtChild)) {
				continue;
			}

			AccessibilityUtils.findNodesWithNonEmptyText(rootNode, crtChild, retNodes);
		}

		// A node that was walked through but not collected is recycled after its children are
		// done. The root is left to the caller.
		if (rootNode != crtNode) {
			crtNode.recycle();
		}

	}


	/**
	 * This will find all nodes that have a non-empty text or content description, organize them by their parent (which can have a check state) 
	 * @param rootNode
	 * @param retGroups the return that will contain a parent and the children
	 */
	public static void getGroupedNodesWithNonEmptyText(AccessibilityNodeInfo rootNode, HashMap<AccessibilityNodeInfo, ArrayList<AccessibilityNodeInfo>> retGroups) {

		// Text nodes come from findNodesWithNonEmptyText. Each one is filed under the result of
		// findCheckableParentNode, and nodes with no such ancestor are dropped.
		ArrayList<AccessibilityNodeInfo> tempNonEmptyTextNodes = new ArrayList<AccessibilityNodeInfo>();
		AccessibilityUtils.findNodesWithNonEmptyText(rootNode, tempNonEmptyTextNodes);

		for (AccessibilityNodeInfo crtNode : tempNonEmptyTextNodes) {

			AccessibilityNodeInfo checkableParent = AccessibilityUtils.findCheckableParentNode(crtNode);

			if (checkableParent == null)
				continue;	

			// The map is keyed through AccessibilityNodeInfo equality, so a group's children share
			// one parent entry.
			if (!retGroups.containsKey(checkableParent)) {
				retGroups.put(checkableParent, new ArrayList<AccessibilityNodeInfo>());
			}

			ArrayList<AccessibilityNodeInfo> groupChildren = retGroups.get(checkableParent);

			groupChildren.add(crtNode);

		}

	}

	/**
	 * Returns the node itself if it is clickable; otherwise the nearest clickable, visible
	 * ancestor. An invisible node, or reaching the top of the tree, gives null.
	 */
	private static AccessibilityNodeInfo findCheckableParentNode(AccessibilityNodeInfo node) {


		if (!AccessibilityUtils.isVisibleToUser(node))
			return null;

		if (node.isClickable()) {
			return node;
		}
		else {

			AccessibilityNodeInfo parentNode = node.getParent();
			if (parentNode == null) {
				return null;
			}

			if (parentNode.isClickable() && AccessibilityUtils.isVisibleToUser(parentNode)) {
				return parentNode;
			}
			else {
				// The recursion re-tests visibility first, so an invisible non-clickable parent
				// ends the climb with null.
				return AccessibilityUtils.findCheckableParentNode(parentNode);
			}
		}
	}

	/**
	 * Returns node itself when it has no parent. Otherwise it climbs to the topmost ancestor and
	 * recycles each intermediate parent along the way.
	 */
	public static AccessibilityNodeInfo getRootNode(AccessibilityNodeInfo node) {

		AccessibilityNodeInfo rootNode = node.getParent();
		if (rootNode == null) {
			return node;
		}

		while (rootNode != null) {
			AccessibilityNodeInfo newParent = rootNode.getParent();
			if (newParent == null) {
				break;
			}

			rootNode.recycle();
			rootNode = newParent;
		}

		return rootNode;
	}

	/**
	 * Clips the node's screen bounds to the display rectangle (0, 0, displayWidth, displayHeight).
	 * Example: bounds (-100, 200, 500, 400) on a 1080x1920 display give (0, 200, 500, 400). With
	 * no overlap the result is an empty Rect, not null.
	 */
	public static Rect getVisibleBoundsInScreen(AccessibilityNodeInfo node, int displayWidth, int displayHeight) {
		if (node == null) {
			return null;
		}
		/** Retrieve the node's globalRect in screen-coordinates space **/
		Rect nodeRect = new Rect();
		node.getBoundsInScreen(nodeRect);

		/** Display rect in screen-coordinates space **/
		Rect displayRect = new Rect();

		displayRect.top = 0;
		displayRect.left = 0;
		displayRect.right = displayWidth;
		displayRect.bottom = displayHeight;

		// intersect narrows nodeRect in place and returns whether the two rectangles overlap.
		if(nodeRect.intersect(displayRect)) {
			return nodeRect;
		} else {
			return new Rect();
		}
	}

	/**
	 * Injects a down, a single move and an up event through Instrumentation. The finger jumps
	 * straight to the end point at 250 ms and lifts at 300 ms. It returns true only when all three
	 * events are sent.
	 */
	public static boolean swipe(int startX, int startY, int endX, int endY) {
		boolean status = false;
		try {

			Instrumentation inst = new Instrumentation();
			long downTime = SystemClock.uptimeMillis();

			MotionEvent evt = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN,
					startX, startY, 0);
			inst.sendPointerSync(evt);
			evt.recycle();
			// now slide
			evt = MotionEvent.obtain(downTime, downTime + 250, MotionEvent.ACTION_MOVE,
					endX, endY, 0);
			inst.sendPointerSync(evt);
			evt.recycle();
			evt = MotionEvent.obtain(downTime, downTime + 300, MotionEvent.ACTION_UP,
					endX, endY, 0);
			inst.sendPointerSync(evt);
			evt.recycle();

			status = true;

		} catch (SecurityException ex) {
			ApLog.printStackTrace(ex);
		}
		return status;
	}

	public static String getViewIdResourceName(AccessibilityNodeInfo node) {

		// Gives an empty string for a null node, for any Exception or Error thrown by the compat
		// call, and for a null id.
		String resName = EMPTY_STRING;

		if (node != null) {
			try {
				AccessibilityNodeInfoCompat nodeCompat = new AccessibilityNodeInfoCompat(node);
				resName = nodeCompat.getViewIdResourceName();
			} catch (Exception ex) {

				ApLog.printStackTrace(ex);

			} catch (Error ex) {

				ApLog.printStackTrace(ex);

			}

		}

		if (resName == null) {
			resName = "";
		}

		return resName;
	}


	public static boolean isVisibleToUser(AccessibilityNodeInfo node) {

		// False for a null node, and also whenever the compat call throws, so callers treat
		// failures as invisible.
		boolean retVal = false;

		if (node != null) {
			try {

				AccessibilityNodeInfoCompat nodeCompat = new AccessibilityNodeInfoCompat(node);
				retVal = nodeCompat.isVisibleToUser();

			} catch (Exception ex) {

				ApLog.printStackTrace(ex);

			} catch (Error ex) {

				ApLog.printStackTrace(ex);

			}

		}

		return retVal;
	}



	/**
	 * This will return the lowercased, concatenated text of a complete AccessibilityEvent
	 */
	public static String getEventText(AccessibilityEvent event) {

		// The pieces are joined with no separator and lowercased with the default locale. Example:
		// ["Hello", "World"] gives "helloworld".
		StringBuilder sb = new StringBuilder();
		for (CharSequence s : event.getText()) {
			sb.append(s);
		}

		return sb.toString().toLowerCase();
	}
}
