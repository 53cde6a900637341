/*
 * Asks the runtime's interactive layer to open a chat session and maps its boolean result to an
 * HTTP-style code.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

// Starts a new chat session
public class OpenChat {
    public class In {

    }

    public class Out {

    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            BooleanResult res = runtimeContext.getInteractive().openChat();
            // True gives 200 and false gives 404; debug mode returns 200 without opening anything.
            if (res.value.booleanValue()) {
                return 200;
            } else {
                return 404;
            }
        }
    }
}
