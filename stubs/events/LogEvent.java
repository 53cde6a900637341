/*
 * Stand-in for the GraphQL logging API client (generated client code that is not available
 * here). The logging service reaches it only with a sign-in token, which the Auth stand-in never
 * gives; its call answers onFailure, so the events stay stored.
 */
package events;

import java.util.List;
import java.util.Map;

import graphql.OptionalInput;

public class LogEvent {
    public final String eventTime;
    public final String eventId;
    public final String eventType;
    public final String frameworkId;
    public final Map<String, String> eventInfo;
    public final int severity;
    public final List<String> eventSource;
    public final OptionalInput context;
    public final OptionalInput packageVersion;

    public LogEvent(String eventTime, String eventId, String eventType, String frameworkId,
                    Map<String, String> eventInfo, int severity, List<String> eventSource,
                    OptionalInput context, OptionalInput packageVersion) {
        this.eventTime = eventTime;
        this.eventId = eventId;
        this.eventType = eventType;
        this.frameworkId = frameworkId;
        this.eventInfo = eventInfo;
        this.severity = severity;
        this.eventSource = eventSource;
        this.context = context;
        this.packageVersion = packageVersion;
    }
}
