/*
 * Clears stored SMS history by running a single exec command and returning its status.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IMessage;

public class Message extends DiagInternals implements IMessage {

  protected Message(DiagnosticsController controller) {
    super(controller);
  }

  @Override
  public SResultValue clearMessageHistory() {
    final SResultValue result = new SResultValue();
    // Unlike Location, this method does not catch exceptions thrown by exec.
    result.status = exec(DmTree.DEV_PHONE_MESSAGES_SMS_HISTORY_CLEAR);
    return result;
  }
}
