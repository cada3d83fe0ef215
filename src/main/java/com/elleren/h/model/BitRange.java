package com.elleren.h.model;

/**
 * Parsed bit range: inclusive low and high bit, an extra offset, and a mask with bits low..high
 * set.
 */
final class BitRange {

    int lowBit;
    int highBit;
    int offset;
    int mask;
}
