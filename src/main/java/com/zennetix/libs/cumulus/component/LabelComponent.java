package com.zennetix.libs.cumulus.component;

import com.zennetix.libs.cumulus.component.impl.LabelComponentImpl;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Represents a label component.
 */
public interface LabelComponent extends Component {
    /**
     * Creates a new label component.
     *
     * @param text the label text
     * @return the new label component
     */
    static @NonNull LabelComponent of(@NonNull String text) {
        // The returned component always has type ComponentType.LABEL, which is set by
        // LabelComponentImpl.
        return new LabelComponentImpl(text);
    }
}
