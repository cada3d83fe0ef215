/*
 * Stand-in for the Prolific PL2303 driver's baud rate setting (obfuscated b.a.a.a.a.d; outside code
 * for a device), with the one value the app uses.
 */
package b.a.a.a.a;

public enum d {
    B57600
}
