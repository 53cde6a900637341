package com.dortatix.mceiotraceagent.diagnostics;

/**
 * A handler that DiagnosticsEvents runs for one kind of event of its session. The event comes in
 * as its own type (StartEvent, DoneEvent ...), which the handler casts.
 */
public abstract class EventHandler {
    public abstract void onEvent(Object e);
}
