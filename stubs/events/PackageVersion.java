/*
 * Stand-in for the GraphQL logging API client (generated client code that is not available
 * here). The logging service reaches it only with a sign-in token, which the Auth stand-in never
 * gives; its call answers onFailure, so the events stay stored.
 */
package events;

public class PackageVersion {
    public final String raw;
    public final String normalized;

    public PackageVersion(String raw, String normalized) {
        this.raw = raw;
        this.normalized = normalized;
    }
}
