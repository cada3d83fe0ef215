/*
 * Stand-in for the Prolific PL2303 driver's stop bits setting (obfuscated b.a.a.a.a.h; outside code
 * for a device), with the one value the app uses.
 */
package b.a.a.a.a;

public enum h {
    S1
}
