/*
 * Reads and switches the device location service through the DEV_LOCATION_ENABLED node, sending
 * one-byte values with the inherited get and set and returning the outcome in result objects that
 * carry a status.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.ILocation;

public class Location extends DiagInternals implements ILocation {

  protected Location(DiagnosticsController controller) {
    super(controller);
  }

  @Override
  public BooleanResult isLocationServiceEnabled() {
    final BooleanResult result = new BooleanResult();
    try {

      final Reference<UINT_8> reference = new Reference<>(new UINT_8());
      result.status = get(DmTree.DEV_LOCATION_ENABLED, reference);
      // If the read left no value, the status from get is still returned and value keeps its
      // default. A stored 3 or 1 reads as true, and 0 reads as false.
      if (reference.get() != null) {
        result.value = (reference.get().getData().byteValue() >= 1);
      }
    } catch (Exception ex) {
      ApLog.printStackTrace(ex);
      // Any exception, including one raised while reading the byte, is logged and reported as
      // Failure instead of being thrown.
      result.status = ExecutionStatusCodes.Failure;
    }
    return result;
  }

  @Override
  public SResultValue enableLocationService() {
    final SResultValue result = new SResultValue();
    try {
      final UINT_8 uint8 = new UINT_8();
      // 3 is written to enable; isLocationServiceEnabled treats any byte of 1 or more as enabled,
      // and disableLocationService writes 0.
      uint8.setData((byte) 3);
      result.status = set(DmTree.DEV_LOCATION_ENABLED, uint8);
    } catch (Exception ex) {
      ApLog.printStackTrace(ex);
      result.status = ExecutionStatusCodes.Failure;
    }
    return result;
  }

  @Override
  public SResultValue disableLocationService() {
    final SResultValue result = new SResultValue();
    try {
      final UINT_8 uint8 = new UINT_8();
      uint8.setData((byte) 0);
      result.status = set(DmTree.DEV_LOCATION_ENABLED, uint8);
    } catch (Exception ex) {
      ApLog.printStackTrace(ex);
      result.status = ExecutionStatusCodes.Failure;
    }
    return result;
  }
}
