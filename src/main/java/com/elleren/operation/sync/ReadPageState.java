/*
 * Bare constants with no fields or methods; they only mark a step.
 */
package com.elleren.operation.sync;

/**
 * Steps of ReadPageOperation: the page CRC check, then the full read.
 */
enum ReadPageState {
    CRC,
    READ
}
