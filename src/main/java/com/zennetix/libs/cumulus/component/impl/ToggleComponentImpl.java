/*
 * Holds a toggle component's label and its fixed starting state; the current accessor and the
 * deprecated getter return the same stored value, so callers of either see identical results.
 */
package com.zennetix.libs.cumulus.component.impl;

import com.zennetix.libs.cumulus.component.ToggleComponent;
import com.zennetix.libs.cumulus.component.util.ComponentType;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A switch with a fixed starting state.
 */
public final class ToggleComponentImpl extends ComponentImpl implements ToggleComponent {

    private final boolean defaultValue;

    public ToggleComponentImpl(@NonNull String text, boolean defaultValue) {
        super(ComponentType.TOGGLE, text);
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean defaultValue() {
        return defaultValue;
    }

    @Override
    @Deprecated
    public boolean getDefaultValue() {
        return defaultValue;
    }
}
