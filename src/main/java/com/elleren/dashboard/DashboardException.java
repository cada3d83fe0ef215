/*
 * Checked exception that DashboardStore throws when dashboard files or bundled assets fail to read
 * or parse.
 */
package com.elleren.dashboard;

@SuppressWarnings("serial")
public final class DashboardException extends Exception {
    
    public DashboardException(final Throwable throwable) {
        super(throwable);
    }
    
    public DashboardException(final String message) {
        super(message);
    }
}
