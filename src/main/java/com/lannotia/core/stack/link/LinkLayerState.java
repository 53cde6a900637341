package com.lannotia.core.stack.link;

import com.lannotia.core.transport.EnumConnectionResult;

/**
 * Enum of LinkLayerState.
 */
public enum LinkLayerState {

	/**
	 * Null.
	 */
	Null,

	/**
	 * Link Activated.
	 */
	Open;

	/**
	 * Link Activation Failed Delegate.
	 */
	public interface LinkActivationFailedDelegate {
		/**
		 * On Link Activation failed.
		 * 
		 * @param enumConnectionResult
		 *            EnumConnectionResult
		 */
		void linkActivationFailed(EnumConnectionResult enumConnectionResult);
	}

	/**
	 * Link Activated Delegate.
	 */
	public interface LinkActivatedDelegate {
		/**
		 * On Link Activated.
		 * 
		 * @param identifier
		 *            identifier
		 */
		void linkActivated(String identifier);
	}

	/**
	 * Link DeactivatedDelegate.
	 */
	public interface LinkDeactivatedDelegate {
		/**
		 * On Link De activated.
		 */
		void linkDeactivated();
	}

	/**
	 * Link DataReceived Delegate.
	 */
	public interface OnLinkDataReceivedDelegate {
		/**
		 * On link data received.
		 * 
		 * @param bytes
		 *            bytes
		 */
		void linkDataReceived(byte[] bytes);
	}
}
