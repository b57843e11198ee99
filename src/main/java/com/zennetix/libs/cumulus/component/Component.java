package com.zennetix.libs.cumulus.component;

import com.zennetix.libs.cumulus.component.util.ComponentType;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Represents a component of a form.
 */
public interface Component {

    /**
     * Returns the type of the component.
     *
     * @return the component type
     */
    @NonNull ComponentType type();

    /**
     * Returns the text content of the component.
     *
     * @return the text content
     */
    @NonNull String text();

    /**
     * Returns the type of the component.
     *
     * @return the component type
     * @deprecated Use {@link #type()}
     */
    @Deprecated
    com.zennetix.libs.cumulus.util.ComponentType getType();

    /**
     * Returns the text content of the component.
     *
     * @return the text content
     * @deprecated Use {@link #text()}
     */
    @Deprecated
    @NonNull String getText();
}
