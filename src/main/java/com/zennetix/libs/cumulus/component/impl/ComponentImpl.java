package com.zennetix.libs.cumulus.component.impl;

import com.zennetix.libs.cumulus.component.Component;
import com.zennetix.libs.cumulus.component.util.ComponentType;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Holds the type and text that every component has.
 */
public abstract class ComponentImpl implements Component {

    private final ComponentType type;
    private final String text;

    protected ComponentImpl(@NonNull ComponentType type, @NonNull String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public @NonNull ComponentType type() {
        return type;
    }

    @Override
    public @NonNull String text() {
        return text;
    }

    @Override
    @Deprecated
    public com.zennetix.libs.cumulus.util.ComponentType getType() {
        // Both enums hold the same names.
        return com.zennetix.libs.cumulus.util.ComponentType.valueOf(type.name());
    }

    @Override
    @Deprecated
    public @NonNull String getText() {
        return text;
    }
}
