package com.zennetix.libs.cumulus.component;

import com.zennetix.libs.cumulus.component.impl.ToggleComponentImpl;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Represents a toggle component.
 */
public interface ToggleComponent extends Component {
    /**
     * Creates a new toggle component.
     *
     * @param text the toggle text
     * @param defaultValue the default value
     * @return the new toggle component
     */
    static @NonNull ToggleComponent of(@NonNull String text, boolean defaultValue) {
        // The text and the default toggle state are fixed once the component is created.
        return new ToggleComponentImpl(text, defaultValue);
    }

    /**
     * Creates a new toggle component that defaults to off.
     *
     * @param text the toggle text
     * @return the new toggle component
     */
    static @NonNull ToggleComponent of(@NonNull String text) {
        // Same as calling of(text, false), so the toggle starts switched off.
        return of(text, false);
    }

    /**
     * Returns the default value.
     *
     * @return the default value
     */
    boolean defaultValue();

    /**
     * Returns the default value.
     *
     * @return the default value
     * @deprecated Use {@link #defaultValue()}
     */
    @Deprecated
    boolean getDefaultValue();
}
