package com.zennetix.libs.cumulus.component.util;

/**
 * The kinds of form component.
 */
public enum ComponentType {
    LABEL,
    TOGGLE
}
