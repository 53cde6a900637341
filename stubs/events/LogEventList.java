/*
 * Stand-in for the GraphQL logging API client (generated client code that is not available
 * here). The logging service reaches it only with a sign-in token, which the Auth stand-in never
 * gives; its call answers onFailure, so the events stay stored.
 */
package events;

import java.util.List;

public class LogEventList {
    public final List<LogEvent> events;

    public LogEventList(List<LogEvent> events) {
        this.events = events;
    }
}
