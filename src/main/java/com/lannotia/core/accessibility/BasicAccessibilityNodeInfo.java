/*
 * Copies a platform accessibility node tree into a detached tree of snapshot objects, then
 * searches that tree to find the control on the current screen that best matches a recorded one.
 * The private constructor copies each node's text, ids, flags, input type and screen bounds, then
 * recurses into the children, setting parent links and child indexes so that later code can walk
 * up the tree or replay a path of child indexes. The searches run on the snapshot: by overlap with
 * a rectangle, by resource id, by text with optional cosine similarity, and by tree path, and
 * findBestMatchingNode combines them in that order of preference. When platform nodes are kept,
 * dispose must be called on the root to recycle them.
 */
package com.lannotia.core.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.InputType;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.HorizontalScrollView;

import com.lannotia.core.accessibility.utils.StringUtils;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.GlobalStatics;
import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of one accessibility node and its copied subtree. Fields default to empty strings,
 * enabled and visible, so a node built with the no-argument constructor has no text, id or class
 * to match on.
 */
public class BasicAccessibilityNodeInfo {
    /**
     * Side length in screen pixels below which a selection rectangle counts as tap-sized. It is
     * reused as GESTURE_RECTANGLE_SIZE.
     */
    public static final int MIN_SWIPE_DELTA_THRESHOLD = 50;
    private static final int GESTURE_RECTANGLE_SIZE = MIN_SWIPE_DELTA_THRESHOLD;
    /**
     * Cosine similarity that two strings must exceed to count as the same label in the text and
     * best-match searches.
     */
    private static final double TEXT_SIMILARITY_THRESHOLD = 0.82;
    /**
     * Starting limit on the combined delta for overlap searches on rectangles at least 50 pixels
     * on each side. A candidate whose delta is above 1000 is never picked.
     */
    private static final int MIN_DELTA_THRESHOLD = 1000;
    /**
     * Live platform node, set only when references are held. dispose recycles it and then clears
     * it.
     */
    private AccessibilityNodeInfo innerAccessibilityNodeInfo;
    private BasicAccessibilityNodeInfo parent;
    /**
     * Kept in insertion order, and each child's index equals its position here.
     * getMatchingByTreePath depends on this when it replays a path.
     */
    ArrayList<BasicAccessibilityNodeInfo> children = new ArrayList<>();
    /**
     * Cached result of isListView. It stays null until the first call.
     */
    Boolean isListView = null;
    private int index = -1;
    private String text = "";
    private String resourceId = "";
    private String className = "";
    /**
     * Holds either the activity name given to the constructor or the node's package.
     * getOnlyPackageName and getOnlyActivityName split it on '/' as package/activity.
     */
    private String packageName = "";
    /**
     * Always the node's own package, whatever activity name was passed.
     */
    private String packageId = "";
    private String contentDescription = "";
    private boolean isClickable;
    private boolean isCheckable;
    private boolean isChecked;
    private boolean isEnabled = true;
    private boolean isFocusable;
    private boolean isFocused;
    private boolean isScrollable;
    private boolean isLongClickable;
    private boolean isPassword;
    private boolean isSelected;
    private int inputTypeFlags = 0;
    private Rect bounds = new Rect();
    private boolean isVisibleToUser = true;
    /**
     * Set at construction and passed to every child, so the whole tree shares one value. It
     * decides whether the child platform nodes are recycled right away or later by dispose.
     */
    private boolean holdAccessibilityNodeReferences;
    /**
     * Switch at or below this node. setClassName sets it on the switch itself and on each ancestor
     * up to and including the first clickable one.
     */
    private BasicAccessibilityNodeInfo innerSwitchButton;
    private BasicAccessibilityNodeInfo innerCheckboxButton;
    /**
     * Lazily filled by getNodesWithNonEmptyText and never refreshed afterwards.
     */
    private List<BasicAccessibilityNodeInfo> nodesWithNonEmptyText;

    /**
     * Builds an empty node with all defaults, no parent and index -1.
     */
    public BasicAccessibilityNodeInfo() {
    }

    /**
     * Rebuilds a fresh snapshot from the live node held by another snapshot, so copyFromNode must
     * have been built with references held. The source's packageName becomes the activity name.
     */
    public BasicAccessibilityNodeInfo(BasicAccessibilityNodeInfo copyFromNode, boolean holdAccessibilityNodeReferences) {
        this(copyFromNode.getInnerAccessibilityNodeInfo(), holdAccessibilityNodeReferences, copyFromNode.getPackageName());
    }

    /**
     * Builds a snapshot that recycles each child platform node after copying it, so it keeps no
     * live references.
     */
    public BasicAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo, String activityName) {
        this(accessibilityNodeInfo, null, false, activityName);
    }

    public BasicAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo, boolean holdAccessibilityNodeReferences, String activityName) {
        this(accessibilityNodeInfo, null, holdAccessibilityNodeReferences, activityName);
    }

    /**
     * Builds this node and then its subtree depth-first, in child order. The order of steps
     * matters. The parent is set before setClassName, so a switch or checkbox can mark its
     * already-built ancestors. className and resourceId are set before setIsClickable, which reads
     * both. The ancestors' clickable flags are already final, because each parent copies its own
     * flags before it builds any child.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private BasicAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo, BasicAccessibilityNodeInfo parent, boolean holdAccessibilityNodeReferences, String activityName) {
        this.holdAccessibilityNodeReferences = holdAccessibilityNodeReferences;
        setParent(parent);
        setClassName(StringUtils.getStringFromCharSeq(accessibilityNodeInfo.getClassName()));
        text = StringUtils.getStringFromCharSeq(accessibilityNodeInfo.getText());
        resourceId = accessibilityNodeInfo.getViewIdResourceName() == null ? "" : accessibilityNodeInfo.getViewIdResourceName();
        // Prefers the caller's activity name when StringUtils accepts it as valid. Otherwise it
        // falls back to the node's package.
        packageName = StringUtils.isValidString(activityName) ? activityName : StringUtils.getStringFromCharSeq(accessibilityNodeInfo.getPackageName());
        packageId = StringUtils.getStringFromCharSeq(accessibilityNodeInfo.getPackageName());
        setContentDescription(StringUtils.getStringFromCharSeq(accessibilityNodeInfo.getContentDescription()));
        isCheckable = accessibilityNodeInfo.isCheckable();
        isChecked = accessibilityNodeInfo.isChecked();
        setIsClickable(accessibilityNodeInfo.isClickable());
        isEnabled = accessibilityNodeInfo.isEnabled();
        isFocusable = accessibilityNodeInfo.isFocusable();
        isFocused = accessibilityNodeInfo.isFocused();
        isScrollable = accessibilityNodeInfo.isScrollable();
        isLongClickable = accessibilityNodeInfo.isLongClickable();
        isPassword = accessibilityNodeInfo.isPassword();
        isSelected = accessibilityNodeInfo.isSelected();
        isVisibleToUser = accessibilityNodeInfo.isVisibleToUser();
        // Below KitKat the input type is set to TYPE_CLASS_TEXT. That value is nonzero, so
        // isInputField returns true for every node there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            inputTypeFlags = accessibilityNodeInfo.getInputType();
        } else {
            inputTypeFlags = InputType.TYPE_CLASS_TEXT;
        }
        // Bounds are read into a new Rect, which setBounds then sorts and keeps.
        Rect aiBounds = new Rect();
        accessibilityNodeInfo.getBoundsInScreen(aiBounds);
        setBounds(aiBounds);
        // The root node passed in is never recycled here. It stays with the caller, or with this
        // object when references are held.
        if (holdAccessibilityNodeReferences) {
            innerAccessibilityNodeInfo = accessibilityNodeInfo;
        }
        // Null children are skipped. A child's index is therefore its position among the non-null
        // children and can differ from its platform child index.
        for (int i = 0; i < accessibilityNodeInfo.getChildCount(); i++) {
            AccessibilityNodeInfo childNode = accessibilityNodeInfo.getChild(i);
            if (childNode != null) {
                BasicAccessibilityNodeInfo childBasicNode = new BasicAccessibilityNodeInfo(childNode, this, holdAccessibilityNodeReferences, activityName);
                childBasicNode.setParent(this);
                addChild(childBasicNode);
                // Without held references, each child platform node is recycled as soon as its
                // subtree has been copied.
                if (!holdAccessibilityNodeReferences) {
                    childNode.recycle();
                }
            }
        }
    }

    /**
     * Returns the nearest node that satisfies the predicate and is an ancestor-or-self of the
     * first node and of at least one other node. Example: the predicate matches P1, P2 and root R
     * above A=nodes[0], giving the list [P1,P2,R]. B=nodes[1] sits under P2, so walking up from B
     * meets P2 at position 1. The list is cut to [P1,P2] and P2 is returned. The search stops at
     * the first other node that meets the list. It returns null for an empty input, for no
     * matching ancestor, or when no other node meets the list. A single node yields its nearest
     * matching ancestor.
     */
    public static BasicAccessibilityNodeInfo findCommonParent(List<BasicAccessibilityNodeInfo> nodes,
                                                              Predicate<BasicAccessibilityNodeInfo> commonNodePropertyConditions) {
        if (nodes.size() == 0) {
            return null;
        }
        // Collects the matching ancestors of the first node, itself included, nearest first.
        ArrayList<BasicAccessibilityNodeInfo> parentList = new ArrayList<>();
        BasicAccessibilityNodeInfo node = nodes.get(0);
        while (node != null) {
            if (commonNodePropertyConditions.apply(node)) {
                parentList.add(node);
            }
            node = node.getParent();
        }
        if (parentList.size() == 0) {
            return null;
        }
        if (nodes.size() == 1) {
            return parentList.get(0);
        }

        boolean atLeastTwoNodesHaveCommonParent = false;
        for (int i = 1; i < nodes.size(); i++) {
            BasicAccessibilityNodeInfo crtNode = nodes.get(i);
            while (crtNode != null) {
                if (parentList.contains(crtNode) && commonNodePropertyConditions.apply(crtNode)) {
                    // Drops every ancestor above the meeting point, so the last entry becomes the
                    // meeting node.
                    parentList.subList(parentList.indexOf(crtNode) + 1, parentList.size()).clear();
                    atLeastTwoNodesHaveCommonParent = true;
                    break;
                }
                crtNode = crtNode.getParent();
            }
            if (atLeastTwoNodesHaveCommonParent) {
                break;
            }
        }
        return atLeastTwoNodesHaveCommonParent && parentList.size() != 0 ?
                parentList.get(parentList.size() - 1) : null;
    }

    /**
     * Matches resource ids without regard to case. A matching node that passes the filter is
     * added, and its subtree is not searched. A match that fails the filter is still searched
     * below. An empty id matches nothing.
     */
    private static void recursiveFindNodeByResourceId(BasicAccessibilityNodeInfo node, String resourceId,
                                                      Predicate<BasicAccessibilityNodeInfo> filter, List<BasicAccessibilityNodeInfo> results) {
        if (resourceId.isEmpty()) {
            return;
        }
        if (node.getResourceId().equalsIgnoreCase(resourceId)) {
            if (filter == null || (filter != null && filter.apply(node))) {
                results.add(node);
                return;
            }
        }
        for (BasicAccessibilityNodeInfo childNode : node.getChildren()) {
            // Stops descending once more than one result is found. Each call adds at most one node
            // and only starts when the list holds at most one, so the list never holds more than
            // two. That is enough to tell one match from several.
            if (results.size() > 1) {
                return;
            }
            recursiveFindNodeByResourceId(childNode, resourceId, filter, results);
        }
    }

    /**
     * Walks parent links up to the node that has none.
     */
    public BasicAccessibilityNodeInfo getRoot() {
        BasicAccessibilityNodeInfo root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * Does nothing when references were not held. Otherwise it recycles this node's platform node
     * and every descendant's, and clears them so a second call recycles nothing.
     */
    public void dispose() {
        if (holdAccessibilityNodeReferences) {
            for (BasicAccessibilityNodeInfo childNode : children) {
                childNode.dispose();
            }
            if (innerAccessibilityNodeInfo != null) {
                innerAccessibilityNodeInfo.recycle();
                innerAccessibilityNodeInfo = null;
            }
        }
    }

    /**
     * Sets the child's index to its position before adding it. That keeps the index equal to the
     * child's position in the list.
     */
    public void addChild(BasicAccessibilityNodeInfo childNode) {
        childNode.setIndex(children.size());
        children.add(childNode);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Propagates a switch or checkbox upward. A later one of the same kind under the same ancestor
     * overwrites the earlier one, and since children are built depth-first the last one built
     * wins. Ancestors above the first clickable one are left unchanged.
     */
    public void setClassName(String className) {
        this.className = className;
        if (isSwitchButton()) {
            innerSwitchButton = this;
            BasicAccessibilityNodeInfo node = parent;
            while (node != null) {
                node.innerSwitchButton = this;
                if (node.isClickable()) {
                    break;
                }
                node = node.parent;
            }
        }
        else if (isCheckboxButton()) {
            innerCheckboxButton = this;
            BasicAccessibilityNodeInfo node = parent;
            while (node != null) {
                node.innerCheckboxButton = this;
                if (node.isClickable()) {
                    break;
                }
                node = node.parent;
            }
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Example: "com.example/.Main" gives "com.example". A value without '/' is returned whole.
     */
    public String getOnlyPackageName() {
        String[] tokens = packageName.split("/");
        return tokens.length > 0 ? tokens[0] : "";
    }

    /**
     * Returns the part after the first '/', or "" when there is none.
     */
    public String getOnlyActivityName() {
        String[] tokens = packageName.split("/");
        return tokens.length > 1 ? tokens[1] : "";
    }

    public String getContentDescription() {
        return contentDescription;
    }

    /**
     * When the description contains a comma and mentions "new event" or "notification", only the
     * text before the first comma is kept. For example, "Inbox, 3 new events" becomes "Inbox". The
     * argument must not be null.
     */
    public void setContentDescription(String contentDescription) {
        if (contentDescription.contains(",") &&
                (contentDescription.contains("new event") || contentDescription.contains("notification"))) {
            this.contentDescription = contentDescription.substring(0, contentDescription.indexOf(","));
        } else {
            this.contentDescription = contentDescription;
        }
    }

    /**
     * Returns the flag boxed as a Boolean. The same holds for the other Boolean getters here.
     */
    public Boolean isCheckable() {
        return isCheckable;
    }

    public void setIsCheckable(Boolean checkable) {
        isCheckable = checkable;
    }

    public Boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean checked) {
        isChecked = checked;
    }

    public Boolean isClickable() {
        return isClickable;
    }

    /**
     * A false value is replaced by true for SeekBar nodes and for one fixed save-button resource
     * id. Because this reads className and resourceId, they must be set before this is called.
     */
    public void setIsClickable(Boolean clickable) {
        isClickable = clickable;
        if (!clickable) {
            isClickable = className.equalsIgnoreCase("android.widget.SeekBar") ||
                    resourceId.equalsIgnoreCase("com.sec.android.wallpapercropper2:id/save");
        }
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public Boolean isFocusable() {
        return isFocusable;
    }

    public void setIsFocusable(Boolean focusable) {
        isFocusable = focusable;
    }

    public Boolean isFocused() {
        return isFocused;
    }

    public void setIsFocused(Boolean focused) {
        isFocused = focused;
    }

    public Boolean isScrollable() {
        return isScrollable;
    }

    public void setIsScrollable(Boolean scrollable) {
        isScrollable = scrollable;
    }

    /**
     * Loads the class by name in this process and checks whether it is a HorizontalScrollView.
     * When the class cannot be loaded, it logs the error and falls back to a substring check on
     * one launcher grid class name.
     */
    public Boolean isHorizontalScrollable() {
        if (!isScrollable) {
            return false;
        }
        try {
            Class<?> thisClass = Class.forName(getClassName());
            return HorizontalScrollView.class.isAssignableFrom(thisClass);
        } catch (ClassNotFoundException e) {
            ApLog.printStackTrace(e);
            return getClassName().contains("com.android.launcher2.MenuAppsGrid");
        }
    }

    public Boolean isLongClickable() {
        return isLongClickable;
    }

    public void setIsLongClickable(Boolean longClickable) {
        isLongClickable = longClickable;
    }

    public Boolean isPassword() {
        return isPassword;
    }

    public void setIsPassword(Boolean password) {
        isPassword = password;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean selected) {
        isSelected = selected;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Keeps the given Rect itself rather than a copy and sorts it in place, so the caller's Rect
     * is changed and shared.
     */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        this.bounds.sort();
    }

    public boolean isVisibleToUser(Context context) {
        return isVisibleToUser;
    }

    public void setIsVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    public BasicAccessibilityNodeInfo getParent() {
        return parent;
    }

    public void setParent(BasicAccessibilityNodeInfo parent) {
        this.parent = parent;
    }

    public ArrayList<BasicAccessibilityNodeInfo> getChildren() {
        return children;
    }

    /**
     * Scores each node against the rectangle and keeps the lowest score in result, then recurses
     * into every child. A node whose bounds miss the rectangle is skipped with its whole subtree,
     * unless its package part equals either of two fixed names. Two gallery object classes are
     * skipped the same way.
     */
    private void recursiveFindBestOverlappingNode(Rect rect, BasicAccessibilityNodeInfo node, BestMatchingNode result,
                                                  Predicate<BasicAccessibilityNodeInfo> filter) {
        Rect intersection = new Rect(rect);
        boolean intersect = intersection.intersect(node.getBounds());
        if (!intersection.intersect(node.getBounds()) && !node.getOnlyPackageName().equalsIgnoreCase("android.webkit.WebView") &&
                !node.getOnlyPackageName().equalsIgnoreCase("com.lge.wfcservice")) {
            return;
        }
        if (node.getClassName().equalsIgnoreCase("com.sec.samsung.gallery.glview.composeView.GlComposeObject")) {
            return;
        }
        if (node.getClassName().equalsIgnoreCase("com.sec.samsung.gallery.glview.composeView.PositionControllerBase$ThumbObject")) {
            return;
        }
        // Width and height differences count only when the rectangle is wider or taller than 50.
        // Example: rect 200x100 centred at (300,300) and node 180x100 centred at (310,300) give 20
        // + 0 + 10 = 30.
        int deltaOnX = 0;
        if (rect.width() > GESTURE_RECTANGLE_SIZE) {
            deltaOnX = Math.abs(rect.width() - node.getBounds().width());
        }
        int deltaOnY = 0;
        if (rect.height() > GESTURE_RECTANGLE_SIZE) {
            deltaOnY = Math.abs(rect.height() - node.getBounds().height());
        }
        int deltaOnCenter = (int) Math.sqrt(Math.pow(rect.centerX() - node.getBounds().centerX(), 2.0) + Math.pow(rect.centerY() - node.getBounds().centerY(), 2.0));

        int delta = deltaOnX + deltaOnY + deltaOnCenter;
        // In builder mode, a child of the current best that intersects the rectangle has its delta
        // lowered to the current minimum. With the <= test below, it then replaces its parent, so
        // the search moves down into children.
        if (GlobalStatics.getBoolean("isBuilderMode") && intersect &&
                delta > result.MinDelta && node.parent != null && node.parent.equals(result.Node)) {
            delta = result.MinDelta;
        }
        // Uses <=, so on a tie the node visited later, often a descendant, wins. A node rejected
        // by the filter is not picked, but its children are still searched.
        if (delta <= result.MinDelta && (filter == null || (filter != null && filter.apply(node)))) {
            result.Node = node;
            result.MinDelta = delta;
        }

        for (BasicAccessibilityNodeInfo childNode : node.getChildren()) {
            recursiveFindBestOverlappingNode(rect, childNode, result, filter);
        }
    }

    /**
     * Sorts a copy of the rectangle. If either side of the given rectangle is under 50 pixels, the
     * delta limit is removed, so any intersecting node can win. Otherwise nodes scoring above 1000
     * are ignored. Returns null when nothing qualifies.
     */
    public BasicAccessibilityNodeInfo findBestNodeOverlapping(Rect selectedRectangle, Predicate<BasicAccessibilityNodeInfo> filter) {
        Rect rect = new Rect(selectedRectangle);
        rect.sort();
        int deltaThreshold = MIN_DELTA_THRESHOLD;
        if (Math.abs(selectedRectangle.width()) < GESTURE_RECTANGLE_SIZE || Math.abs(selectedRectangle.height()) < GESTURE_RECTANGLE_SIZE) {
            deltaThreshold = Integer.MAX_VALUE;
        }
        BestMatchingNode matchingNode = new BestMatchingNode(null, deltaThreshold);
        recursiveFindBestOverlappingNode(rect, this, matchingNode, filter);
        return matchingNode.Node;
    }

    public BasicAccessibilityNodeInfo findBestNodeOverlapping(Rect selectedRectangle) {
        return findBestNodeOverlapping(selectedRectangle, null);
    }

    /**
     * Pre-order walk. A node with a content description or text is added once, even when both are
     * set.
     */
    private void recursiveGetNodesWithNonEmptyTexts(BasicAccessibilityNodeInfo rootNode, ArrayList<BasicAccessibilityNodeInfo> nodes) {
        if (!rootNode.getContentDescription().isEmpty()) {
            nodes.add(rootNode);
        } else if (!rootNode.getText().isEmpty()) {
            nodes.add(rootNode);
        }
        for (BasicAccessibilityNodeInfo childNode : rootNode.getChildren()) {
            recursiveGetNodesWithNonEmptyTexts(childNode, nodes);
        }
    }

    /**
     * Computed once. Later changes to texts or children in this subtree are not reflected.
     */
    public List<BasicAccessibilityNodeInfo> getNodesWithNonEmptyText() {
        if (nodesWithNonEmptyText == null) {
            nodesWithNonEmptyText = findNodesWithNonEmptyText();
        }
        return nodesWithNonEmptyText;
    }

    /**
     * Pre-order search that can return this node itself, or null when no node in the subtree has
     * text or a description.
     */
    public BasicAccessibilityNodeInfo getFirstNodeWithNonEmptyText() {
        return findFirstChild(new Predicate<BasicAccessibilityNodeInfo>() {
            @Override
            public boolean apply(BasicAccessibilityNodeInfo nodeInfo) {
                return !nodeInfo.getText().isEmpty() || !nodeInfo.getContentDescription().isEmpty();
            }
        });
    }

    private List<BasicAccessibilityNodeInfo> findNodesWithNonEmptyText() {
        ArrayList<BasicAccessibilityNodeInfo> nodesWithTexts = new ArrayList<>();
        recursiveGetNodesWithNonEmptyTexts(this, nodesWithTexts);
        return nodesWithTexts;
    }

    public List<BasicAccessibilityNodeInfo> findNodesByText(String text, boolean exactMatching) {
        List<String> texts = new ArrayList<>();
        texts.add(text);
        return findNodesByText(texts, exactMatching);
    }

    /**
     * Always rebuilds the text node list instead of using the cache. A node is added once for each
     * text that matches it, so duplicates are possible.
     */
    public List<BasicAccessibilityNodeInfo> findNodesByText(List<String> texts, boolean exactMatching) {
        List<BasicAccessibilityNodeInfo> nodesWhichContainsText = new ArrayList<>();
        List<BasicAccessibilityNodeInfo> nodesWithNonEmptyTexts = findNodesWithNonEmptyText();
        for (BasicAccessibilityNodeInfo node : nodesWithNonEmptyTexts) {
            for (String text : texts) {
                if ((text.equalsIgnoreCase(node.getText()) || text.equalsIgnoreCase(node.getContentDescription()))) {
                    // By operator precedence, an exact hit is skipped when the node is visible but
                    // has zero or negative width or height. It is also skipped when it is an
                    // ImageView in a package containing a fixed settings token and the text is
                    // "Next".
                    if (node.isVisibleToUser(null) && (node.getBounds().width() <= 0 || node.getBounds().height() <= 0) ||
                            (node.getPackageName().contains("HWSettings") && node.getClassName().equals("android.widget.ImageView")
                                    && text.equals("Next"))) {
                        continue;
                    }
                    nodesWhichContainsText.add(node);
                } else {
                    if (!exactMatching) {
                        // Fuzzy matching compares against the description when set, else the text,
                        // and accepts similarity above 0.82. The zero-size skip above does not
                        // apply here.
                        String contentDescription = !node.getContentDescription().isEmpty() ? node.getContentDescription() : node.getText();
                        if (!contentDescription.isEmpty() &&
                                StringUtils.cosineSimilarity(text, contentDescription) > TEXT_SIMILARITY_THRESHOLD) {
                            nodesWhichContainsText.add(node);
                        }
                    }
                }
            }
        }
        return nodesWhichContainsText;
    }

    /**
     * Tests this node first, then each ancestor in turn. Returns null when none matches.
     */
    public BasicAccessibilityNodeInfo findFirstParent(Predicate<BasicAccessibilityNodeInfo> condition) {
        if (condition.apply(this)) {
            return this;
        }
        BasicAccessibilityNodeInfo parent = getParent();
        return parent != null ? parent.findFirstParent(condition) : null;
    }

    /**
     * Depth-first pre-order search that includes this node and returns the first match, or null.
     */
    public BasicAccessibilityNodeInfo findFirstChild(Predicate<BasicAccessibilityNodeInfo> condition) {
        if (condition.apply(this)) {
            return this;
        }
        for (BasicAccessibilityNodeInfo child : getChildren()) {
            BasicAccessibilityNodeInfo return_node = child.findFirstChild(condition);
            if (return_node != null) {
                return return_node;
            }
        }
        return null;
    }

    /**
     * An empty id returns an empty list without searching. Otherwise the list holds at most two
     * nodes, as explained in the recursive helper.
     */
    public List<BasicAccessibilityNodeInfo> findNodesByResourceId(String resourceId, Predicate<BasicAccessibilityNodeInfo> filter) {
        List<BasicAccessibilityNodeInfo> results = new ArrayList<>();
        if (resourceId.isEmpty()) {
            return results;
        }
        recursiveFindNodeByResourceId(this, resourceId, filter, results);
        return results;
    }

    /**
     * Builds a predicate that compares a candidate against this node, the reference. Package name
     * and resource id must be equal, ignoring case, and every later step relies on that.
     */
    public Predicate<BasicAccessibilityNodeInfo> getSameControlPredicate() {
        return new Predicate<BasicAccessibilityNodeInfo>() {
            @Override
            public boolean apply(BasicAccessibilityNodeInfo nodeToCompare) {
                if (!getPackageName().equalsIgnoreCase(nodeToCompare.getPackageName())) {
                    return false;
                }
                if (!getResourceId().equalsIgnoreCase(nodeToCompare.getResourceId())) {
                    return false;
                }
                // Both are list-like. Since the ids are already equal, the ratio test runs only
                // when both ids are empty. It compares each list's size relative to its own root.
                // Example: root 1080x1920 with list 1080x960 gives ratios 1.0 and 2.0, and root
                // 720x1280 with list 720x640 gives the same, so both deltas are 0 and the
                // predicate accepts.
                if (BasicAccessibilityNodeInfo.this.isListView() && nodeToCompare.isListView()) {
                    if (getResourceId().isEmpty() || !getResourceId().equalsIgnoreCase(nodeToCompare.getResourceId())) {
                        float rWidth1 = (float) getRoot().getBounds().width() / getBounds().width();
                        float rHeight1 = (float) getRoot().getBounds().height() / getBounds().height();
                        float rWidth2 = (float) nodeToCompare.getRoot().getBounds().width() / nodeToCompare.getBounds().width();
                        float rHeight2 = (float) nodeToCompare.getRoot().getBounds().height() / nodeToCompare.getBounds().height();
                        float deltaX = Math.abs(rWidth2 - rWidth1);
                        float deltaY = Math.abs(rHeight2 - rHeight1);
                        return deltaX < 0.1 && deltaY < 0.1;
                    }
                    return true;
                }
                // Any two input fields count as the same control once package and id agree.
                if (isInputField() && nodeToCompare.isInputField()) {
                    return true;
                }
                // Types are compatible when the class names are equal, or when one loaded class is
                // assignable from the other. A class that cannot be loaded leaves them
                // incompatible.
                boolean compatibleTypes = getClassName().equalsIgnoreCase(nodeToCompare.getClassName());
                if (!compatibleTypes) {
                    try {
                        Class<?> subNodeClass = Class.forName(getClassName());
                        Class<?> nodeClass = Class.forName(nodeToCompare.getClassName());
                        compatibleTypes = subNodeClass.isAssignableFrom(nodeClass) || nodeClass.isAssignableFrom(subNodeClass);
                    } catch (ClassNotFoundException e) {
                        ApLog.printStackTrace(e);
                    }
                }
                String nodeTocompateSrting = nodeToCompare.getStringRepresentation();
                String thisNodeString = getStringRepresentation();
                if (compatibleTypes && nodeTocompateSrting.equalsIgnoreCase(thisNodeString)) {
                    return true;
                }
                // When both sides have a label, similarity below 0.86 rejects the candidate. With
                // an empty label on either side, only type compatibility decides.
                if (StringUtils.isValidString(nodeTocompateSrting) && StringUtils.isValidString(thisNodeString)) {
                    if (StringUtils.cosineSimilarity(nodeTocompateSrting, thisNodeString) < 0.86) {
                        return false;
                    }
                }
                return compatibleTypes;
            }
        };
    }

    /**
     * Pre-order search for the first node whose text or description equals the reference's label,
     * ignoring case, and whose package id passes hasSimilarPackageId.
     */
    public BasicAccessibilityNodeInfo findFirstNodeWhichContainsText(final BasicAccessibilityNodeInfo refNode) {
        return findFirstChild(new Predicate<BasicAccessibilityNodeInfo>() {
            @Override
            public boolean apply(BasicAccessibilityNodeInfo basicAccessibilityNodeInfo) {
                return basicAccessibilityNodeInfo.hasSimilarStringRepresentation(refNode.getStringRepresentation()) &&
                        basicAccessibilityNodeInfo.hasSimilarPackageId(refNode);
            }
        });
    }

    public BasicAccessibilityNodeInfo findBestMatchingNode(BasicAccessibilityNodeInfo guideStepNode) {
        return findBestMatchingNode(guideStepNode, guideStepNode.getSameControlPredicate());
    }

    /**
     * Tries strategies in order and returns the first hit. The first is a single resource id match
     * that is a list, an input field, or has a similar label. The second, on launcher screens, is
     * an exact label match. Elsewhere, the second is a fuzzy label match followed by a walk up its
     * ancestors. The last is the guide node's child-index path from the root.
     */
    public BasicAccessibilityNodeInfo findBestMatchingNode(BasicAccessibilityNodeInfo guideStepNode,
                                                           Predicate<BasicAccessibilityNodeInfo> filters) {
        List<BasicAccessibilityNodeInfo> sameResourceIdNodes = findNodesByResourceId(guideStepNode.getResourceId(), filters);
        // Only a unique id match is trusted. Zero or two matches fall through to the text
        // strategies.
        if (sameResourceIdNodes.size() == 1) {
            if (sameResourceIdNodes.get(0).isListView() || sameResourceIdNodes.get(0).isInputField()) {
                return sameResourceIdNodes.get(0);
            }
            if (StringUtils.cosineSimilarity(sameResourceIdNodes.get(0).getStringRepresentation(),
                    guideStepNode.getStringRepresentation()) > TEXT_SIMILARITY_THRESHOLD) {
                return sameResourceIdNodes.get(0);
            }

        }
        if (bothInLauncherScreen(guideStepNode)) {
            BasicAccessibilityNodeInfo launcherNodeText = guideStepNode.getFirstNodeWithNonEmptyText();
            if(launcherNodeText != null) {
                BasicAccessibilityNodeInfo match = findFirstNodeWhichContainsText(launcherNodeText);
                if (match != null) {
                    // A TextView label whose parent has at most two children is returned as the
                    // parent, so the whole icon-and-label item is chosen.
                    if (match.getClassName().contains("TextView") && match.getParent() != null && match.getParent().getChildren().size() <= 2) {
                        return match.getParent();
                    }
                    return match;
                }
            }
        } else {
            BasicAccessibilityNodeInfo subNodeText = guideStepNode.getFirstNodeWithNonEmptyText();
            if (subNodeText != null) {
                // Fuzzy text search. For each hit, it walks up until an ancestor's same-control
                // predicate, built on the candidate, accepts the guide node.
                List<BasicAccessibilityNodeInfo> rtNodes = findNodesByText(subNodeText.getStringRepresentation(), false);
                for (BasicAccessibilityNodeInfo rtNode : rtNodes) {
                    while (rtNode != null) {
                        if (rtNode.getSameControlPredicate().apply(guideStepNode)) {
                            return rtNode;
                        }
                        rtNode = rtNode.getParent();
                    }
                }
            }
        }
        return getMatchingByTreePath(guideStepNode);
    }

    /**
     * Records the guide node's path from its root as child indexes and replays it from this node.
     * Example: path indexes [0,2,1] lead to children[0].children[2].children[1]. Returns null if
     * any index is out of range or any class name differs along the way. A guide node with no
     * parent has an empty path and yields this node.
     */
    @Nullable
    private BasicAccessibilityNodeInfo getMatchingByTreePath(BasicAccessibilityNodeInfo guideStepNode) {
        ArrayList<BasicAccessibilityNodeInfo> pathNodes = new ArrayList<>();
        BasicAccessibilityNodeInfo node = guideStepNode;
        while (node != null) {
            BasicAccessibilityNodeInfo nodeParent = node.getParent();
            if (nodeParent != null) {
                pathNodes.add(0, node);
                node = nodeParent;
            } else {
                break;
            }
        }
        node = this;
        for (int i = 0; i < pathNodes.size(); ++i) {
            if (pathNodes.get(i).getIndex() >= node.getChildren().size()) {
                return null;
            }
            node = node.getChildren().get(pathNodes.get(i).getIndex());
            if (!node.getClassName().equalsIgnoreCase(pathNodes.get(i).getClassName())) {
                return null;
            }
        }
        // A node that is not a list or input field and has text in its subtree must share at least
        // one exact label with the guide node's subtree. Otherwise the path match is rejected.
        if (node != null && !node.isListView() && !node.isInputField()) {
            List<BasicAccessibilityNodeInfo> nodesWithText = node.findNodesWithNonEmptyText();
            if (nodesWithText.size() > 0) {
                for (BasicAccessibilityNodeInfo nodeWithText : nodesWithText) {
                    List<BasicAccessibilityNodeInfo> matchingNodeWithText = guideStepNode.findNodesByText(nodeWithText.getStringRepresentation(), true);
                    if (matchingNodeWithText.size() > 0) {
                        return node;
                    }
                }
                return null;
            }
        }
        // In packages containing a fixed settings token, a match shorter than the guide node is
        // rejected.
        if (node != null && node.getBounds().height() < guideStepNode.getBounds().height() &&
                node.packageName.contains("HWSettings")) {
            return null;
        }
        return node;
    }

    /**
     * True only when StringUtils classifies the package part of both nodes as a launcher.
     */
    private boolean bothInLauncherScreen(BasicAccessibilityNodeInfo subNode) {
        return StringUtils.isLauncherPackage(subNode.getOnlyPackageName()) && StringUtils.isLauncherPackage(getOnlyPackageName());
    }

    public boolean isSwitchButton() {
        return className.equalsIgnoreCase("android.widget.Switch");
    }

    public boolean isCheckboxButton() {
        return className.equalsIgnoreCase("android.widget.CheckBox");
    }

    public int getInputTypeFlags() {
        return inputTypeFlags;
    }

    public void setInputTypeFlags(int flags) {
        this.inputTypeFlags = flags;
    }

    /**
     * Any nonzero input type counts. So do EditText and MultiAutoCompleteTextView, and a Spinner
     * only inside the stock browser package.
     */
    public boolean isInputField() {
        return inputTypeFlags != 0 ||
                (className.equalsIgnoreCase("android.widget.Spinner") && packageName.equalsIgnoreCase("com.android.browser")) ||
                className.equalsIgnoreCase("android.widget.EditText") ||
                className.equalsIgnoreCase("android.widget.MultiAutoCompleteTextView");
    }

    /**
     * Tests only the multi-line flag bit, whatever the input class bits are.
     */
    public boolean isMultilineInputField() {
        return (inputTypeFlags & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    /**
     * Loads the node's class and four base classes by name, then caches whether the node's class
     * derives from any of them. If any of the five cannot be loaded, the cached result is an exact
     * match on the ListView class name instead.
     */
    public boolean isListView() {
        if (isListView == null) {
            try {
                Class<?> thisClass = Class.forName(className);
                Class<?> baseClassListView = Class.forName("android.widget.AbsListView");
                Class<?> baseClassHorizontalScrollView = Class.forName("android.widget.HorizontalScrollView");
                Class<?> baseClassScrollingView = Class.forName("android.support.v4.view.ScrollingView");
                Class<?> baseClassRecyclerView = Class.forName("android.support.v7.widget.RecyclerView");
                isListView = new Boolean(baseClassListView.isAssignableFrom(thisClass) ||
                        baseClassScrollingView.isAssignableFrom(thisClass) ||
                        baseClassRecyclerView.isAssignableFrom(thisClass) ||
                        baseClassHorizontalScrollView.isAssignableFrom(thisClass));
            } catch (ClassNotFoundException e) {
                ApLog.printStackTrace(e);
                isListView = className.equalsIgnoreCase("android.widget.ListView");
            }
        }
        return isListView;
    }

    public boolean isTabPageHeader() {
        return className.equalsIgnoreCase("android.app.ActionBar$Tab");
    }

    public BasicAccessibilityNodeInfo getInnerSwitchButton() {
        return innerSwitchButton;
    }

    public BasicAccessibilityNodeInfo getInnerCheckboxButton() {
        return innerCheckboxButton;
    }

    public boolean hasInnerSwitchButton() {
        return innerSwitchButton != null;
    }

    public boolean hasInnerCheckboxButton() {
        return innerCheckboxButton != null;
    }

    private void recursiveFindFirstChildNodes(BasicAccessibilityNodeInfo rootNode, Predicate<BasicAccessibilityNodeInfo> predicate,
                                              List<BasicAccessibilityNodeInfo> results) {
        if (predicate.apply(rootNode)) {
            results.add(rootNode);
        }
        for (BasicAccessibilityNodeInfo childNode : rootNode.getChildren()) {
            recursiveFindFirstChildNodes(childNode, predicate, results);
        }
    }

    /**
     * Tests this node and then its ancestors. Unlike findFirstParent, it returns this node rather
     * than null when nothing matches.
     */
    public BasicAccessibilityNodeInfo findParent(Predicate<BasicAccessibilityNodeInfo> predicate) {
        BasicAccessibilityNodeInfo parent = this;
        while (parent != null) {
            if (predicate.apply(parent)) {
                return parent;
            }
            parent = parent.parent;
        }
        return this;
    }

    /**
     * Pre-order walk that collects every matching node, nested ones included.
     */
    public List<BasicAccessibilityNodeInfo> findAllScrollableNodes() {
        List<BasicAccessibilityNodeInfo> results = new ArrayList<>();
        recursiveFindFirstChildNodes(this, getScrollableNodePredicate(), results);
        return results;
    }

    /**
     * Only nodes with a live platform node on Lollipop or later can qualify, since only they can
     * report their actions. The action kinds are checked in a fixed order, and the first kind
     * found is logged. Up/down and left/right are checked only on Marshmallow or later; below
     * that, only forward and backward are checked.
     */
    @NonNull
    private Predicate<BasicAccessibilityNodeInfo> getScrollableNodePredicate() {
        Predicate<BasicAccessibilityNodeInfo> predicate = new Predicate<BasicAccessibilityNodeInfo>() {
            @Override
            public boolean apply(BasicAccessibilityNodeInfo basicAccessibilityNodeInfo) {
                boolean shouldScroll = false;
                if (basicAccessibilityNodeInfo.getInnerAccessibilityNodeInfo() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<AccessibilityNodeInfo.AccessibilityAction> actions = basicAccessibilityNodeInfo.getInnerAccessibilityNodeInfo().getActionList();
                    boolean upDown = false, leftRight = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        upDown = actions.contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP) ||
                                actions.contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN);
                    }
                    if (upDown) {
                        shouldScroll = true;
                        Log.d("accessibility", "UP/DW scroll detected");
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            leftRight = actions.contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT) ||
                                    actions.contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT);
                        }
                        if (leftRight) {
                            shouldScroll = true;
                            Log.d("accessibility", "LF/RH scroll detected");
                        } else {
                            shouldScroll = actions.contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD) ||
                                    actions.contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
                            if(shouldScroll) {
                                Log.d("accessibility", "FW/BK scroll detected");
                            }
                        }
                    }
                }
                return shouldScroll;
            }

        };
        return predicate;
    }

    /**
     * Text takes priority over content description. An empty string means neither is set.
     */
    public String getStringRepresentation() {
        if (!getText().isEmpty()) {
            return getText();
        } else if (!getContentDescription().isEmpty()) {
            String contantDescription = getContentDescription();
            if (contantDescription.contains(",") && (contantDescription.contains("new event") ||
                    contantDescription.contains("notification"))) {
                contantDescription = contantDescription.substring(0, contantDescription.indexOf(","));
            }
            return contantDescription;
        }
        return "";
    }

    /**
     * Exact case-insensitive equality with either the text or the content description. No fuzzy
     * measure is used.
     */
    public boolean hasSimilarStringRepresentation(String stringRepresentation) {
        return getText().equalsIgnoreCase(stringRepresentation) ||
                getContentDescription().equalsIgnoreCase(stringRepresentation);
    }

    /**
     * Uses substring containment: the reference's package id must contain this node's package id,
     * so an empty id here matches any reference. When the device manufacturer starts with a fixed
     * prefix, the reference's resource id must also contain this node's resource id.
     */
    public boolean hasSimilarPackageId(BasicAccessibilityNodeInfo refNode) {
        Log.d("accessibility", "isTutorialDone 2 = ref packageId = " + refNode.getPackageId() + " this packageId = " + this.getPackageId() );
        Log.d("accessibility","isTutorialDone 2 = ref getResourceId = " + refNode.getResourceId() + " this getResourceId = " + this.getResourceId());
        boolean isSimilarPackageId = refNode.getPackageId().contains(getPackageId());
        boolean isSimilarResId = refNode.getResourceId().contains(getResourceId());
        return (Build.MANUFACTURER.toUpperCase().startsWith("LG")) ? (isSimilarPackageId && isSimilarResId) : isSimilarPackageId;
    }

    @Override
    public String toString() {
        String s = "[className]: " + getClassName();
        s += " [text]: " + getText();
        s += " [contentDesc]: " + getContentDescription();
        s += " [isVisibleToUser]: " + isVisibleToUser(null);
        s += " [bounds]: " + getBounds();
        s += " [isInputField]: " + isInputField() + " [inputTypeFlags]: " + getInputTypeFlags();
        s += " [isScrollable]: " + isScrollable();
        return s;
    }

    public AccessibilityNodeInfo getInnerAccessibilityNodeInfo() {
        return innerAccessibilityNodeInfo;
    }

    /**
     * Checks the argument's live node, not this node's. It is true only when the node's actions
     * include both context-click and accessibility-focus and StringUtils accepts its text as
     * valid. Any exception while reading the actions gives false.
     */
    public boolean isValidSoftClickableNode(BasicAccessibilityNodeInfo nodeInfo) {
        boolean isSoftClickable = false;
        try {
            AccessibilityNodeInfoCompat node = new AccessibilityNodeInfoCompat(nodeInfo.getInnerAccessibilityNodeInfo());

            List<Integer> applicableActionIds = new ArrayList<>();
            applicableActionIds.add(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CONTEXT_CLICK.getId());
            applicableActionIds.add(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_ACCESSIBILITY_FOCUS.getId());

            List<AccessibilityNodeInfoCompat.AccessibilityActionCompat> actionList = node.getActionList();
            List<Integer> actionIds = new ArrayList<>();
            for (AccessibilityNodeInfoCompat.AccessibilityActionCompat action : actionList) {
                actionIds.add(action.getId());
            }

            isSoftClickable = actionIds.containsAll(applicableActionIds) && StringUtils.isValidString(nodeInfo.getText());
        }
        catch(Exception e) {
            isSoftClickable = false;
        }
        return isSoftClickable;
    }

    /**
     * Mutable accumulator shared through the overlap recursion. MinDelta starts at the search
     * limit and only decreases, and Node stays null until a candidate that passes the filter
     * scores at or below it.
     */
    class BestMatchingNode {
        public int MinDelta;
        public BasicAccessibilityNodeInfo Node;

        public BestMatchingNode(BasicAccessibilityNodeInfo node, int maxOverlappingArea) {
            Node = node;
            MinDelta = maxOverlappingArea;
        }
    }

}
