/*
 * Abstract checked exception at the root of the application's error types.
 */
package com.elleren.error;

public abstract class AppException extends Exception {
}
