/*
 * Stand-in for the GraphQL logging API client (generated client code that is not available
 * here). The logging service reaches it only with a sign-in token, which the Auth stand-in never
 * gives; its call answers onFailure, so the events stay stored.
 */
package exceptions;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
