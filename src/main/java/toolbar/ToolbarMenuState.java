package toolbar;

/**
 * The content insets of a Toolbar (its field mContentInsets, made by ensureContentInsets()): how far in from each side the
 * Toolbar lays out its content, in pixels. hideOverflow is the overflow menu's setting; the
 * Toolbar here has no overflow menu.
 */
public class ToolbarMenuState {
    public boolean hideOverflow;
    public int contentInsetStart;
    public int contentInsetEnd;
    public int contentInsetLeft;
    public int contentInsetRight;
}
