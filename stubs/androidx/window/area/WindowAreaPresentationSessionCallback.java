/*
 * Stand-in for androidx.window's WindowAreaPresentationSessionCallback (a session that presents
 * content on another area): here a session only ends, as no area exists.
 */
package androidx.window.area;

public interface WindowAreaPresentationSessionCallback {

    void onSessionEnded(Throwable t);
}
