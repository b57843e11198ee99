package com.zennetix.libs.cumulus.util;

/**
 * The kinds of form component.
 *
 * @deprecated Use {@link com.zennetix.libs.cumulus.component.util.ComponentType}.
 */
@Deprecated
public enum ComponentType {
    LABEL,
    TOGGLE
}
