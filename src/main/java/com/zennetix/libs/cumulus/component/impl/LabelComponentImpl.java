/*
 * Builds a label component by handing its text, tagged with ComponentType.LABEL, to the
 * ComponentImpl constructor, adding no state of its own.
 */
package com.zennetix.libs.cumulus.component.impl;

import com.zennetix.libs.cumulus.component.LabelComponent;
import com.zennetix.libs.cumulus.component.util.ComponentType;

import org.checkerframework.checker.nullness.qual.NonNull;

public final class LabelComponentImpl extends ComponentImpl implements LabelComponent {
    public LabelComponentImpl(@NonNull String text) {
        super(ComponentType.LABEL, text);
    }
}
