/*
 * Stand-in for the Prolific PL2303 driver's data bits setting (obfuscated b.a.a.a.a.e; outside code
 * for a device), with the one value the app uses.
 */
package b.a.a.a.a;

public enum e {
    D8
}
