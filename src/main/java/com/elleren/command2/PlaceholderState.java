/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.elleren.command2;

public final class PlaceholderState
{
}
