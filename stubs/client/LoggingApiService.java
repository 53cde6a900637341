/*
 * Stand-in for the GraphQL logging API client (generated client code that is not available
 * here). The logging service reaches it only with a sign-in token, which the Auth stand-in never
 * gives; its call answers onFailure, so the events stay stored.
 */
package client;

import eventsapi.WriteEventsRequest;
import exceptions.ApiException;

public class LoggingApiService {

    private final String url;

    public LoggingApiService(String url) {
        this.url = url;
    }

    public Call writeEvents(final WriteEventsRequest request) {
        return new Call();
    }

    public class Call {
        public void enqueue(ApiCallback callback) {
            callback.onFailure(new ApiException("no GraphQL logging API at " + url));
        }
    }
}
