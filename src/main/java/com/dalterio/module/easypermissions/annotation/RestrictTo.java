/*
 * Scope-naming annotation whose enum holds one constant, LIBRARY, at default retention.
 */
package com.dalterio.module.easypermissions.annotation;

public @interface RestrictTo {
    Scope[] value();

    enum Scope {
        LIBRARY
    }
}
