/*
 * Compass directions a DialogLink can carry; UNDEFINED is used when no destination text matches.
 */
package com.elleren.dialog2;

public enum Direction
{
    UNDEFINED,
    NORTH,
    EAST,
    SOUTH,
    WEST
}
