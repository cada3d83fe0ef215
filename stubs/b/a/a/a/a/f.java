/*
 * Stand-in for the Prolific PL2303 driver's flow control setting (obfuscated b.a.a.a.a.f; outside code
 * for a device), with the one value the app uses.
 */
package b.a.a.a.a;

public enum f {
    OFF
}
