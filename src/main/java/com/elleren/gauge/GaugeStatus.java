/*
 * States a status gauge takes, set from white, green, yellow or red.
 */
package com.elleren.gauge;

public enum GaugeStatus {
    INACTIVE,
    ACTIVE,
    WARNING,
    DANGER
}
