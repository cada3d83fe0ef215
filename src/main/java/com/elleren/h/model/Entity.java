/*
 * Root of the model types. isLive defaults to false, and ElapsedTimeField overrides it.
 */
package com.elleren.h.model;

public abstract class Entity {
    public boolean isLive() {
        return false;
    }
}
