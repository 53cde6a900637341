/*
 * Stand-in for the GraphQL logging API client (generated client code that is not available
 * here). The logging service reaches it only with a sign-in token, which the Auth stand-in never
 * gives; its call answers onFailure, so the events stay stored.
 */
package loggingapi;

import client.LoggingApiService;

public class LoggingApiClient {

    public final LoggingApiService service;

    public LoggingApiClient(String url, String authToken) {
        this.service = new LoggingApiService(url);
    }
}
