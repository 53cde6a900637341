package com.lannotia.core.transport;

/** Used with {@link ITransportChannel} event 
 * "onConnectionResult" to notify the connection resuls
 */
public enum EnumConnectionResult 
{ 
	/** Connection failed. */
	Failed, 
	/** Connection succeded. */
	Connected, 
	/** Security exception. */
	SecurityException;	
	
	/**
	 * Callback types shared by the transports. STCP matches integer results against the ordinals
	 * above, so the order of the constants must not change.
	 */
	public interface OnChannelConnectionResultDelegate {
	    public void onConnectionResult(TransportChannel channel, ConnectionEventResult e);
    }
	  
	 public interface OnClientConnectedDelegate {
        public void onClientConnected(ITransportChannel channel, Object arg);
    }
	 
	 public interface OnChannelDisconnectedDelegate {
		void onChannelDisconnected( );
    }
	 
	 public interface OnDataReceivedDelegate {
		 void onDataReceived(byte[] e);
    }
}
