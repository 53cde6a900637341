package promise;

import java.util.List;

/** Told the Wi-Fi Direct peers whenever the list changes (a Promise sends them on as an event). */
public interface PeerListChangedCallback {
    void onPeersChanged(List<?> peers);
}
