/*
 * Stand-in for androidx.window's WindowAreaSession, an active session on a window area. This
 * platform has no window areas, so none is ever made.
 */
package androidx.window.area;

public interface WindowAreaSession {
}
