package com.dortatix.framework.services.transfer;

/**
 * Outcome of moving one content item (or batch) over the transfer link. The ordinal goes on the
 * wire, in the target's feedback and in the itemsArrived/transferResult events.
 */
public enum TransferableContentItemStatus {
    Ok,
    GeneralError,
    MissingPermission,
    InsufficientStorage,
    MissingContent,
    NotSupported
}
