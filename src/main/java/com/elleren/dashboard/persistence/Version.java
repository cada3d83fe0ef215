package com.elleren.dashboard.persistence;

/**
 * Non-instantiable holder. The constant is package-private, so only persistence classes read it.
 */
public final class Version {
    // Version of the persisted dashboard model hierarchy.
    static final int DASHBOARD_HIERARCHY_VERSION = 1;

    private Version() {}
}
