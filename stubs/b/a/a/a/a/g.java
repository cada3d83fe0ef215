/*
 * Stand-in for the Prolific PL2303 driver's parity setting (obfuscated b.a.a.a.a.g; outside code
 * for a device), with the one value the app uses.
 */
package b.a.a.a.a;

public enum g {
    NONE
}
