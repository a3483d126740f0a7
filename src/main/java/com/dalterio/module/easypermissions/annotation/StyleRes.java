/*
 * Marker annotation with no members, kept at default class retention.
 */
package com.dalterio.module.easypermissions.annotation;

public @interface StyleRes {
}
