// Stand-in for the licence server's answer codes.
package app.main;

/**
 * Stand-in for the licence server's answer codes.
 */
public enum LicenseResult {
    NOT_LICENSED
}
