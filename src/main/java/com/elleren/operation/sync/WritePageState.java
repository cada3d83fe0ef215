/*
 * Two plain markers with no behaviour; the holder decides each step.
 */
package com.elleren.operation.sync;

/**
 * Steps of WritePageOperation: the page CRC check, then the write and burn.
 */
enum WritePageState {
    CRC,
    WRITE
}
