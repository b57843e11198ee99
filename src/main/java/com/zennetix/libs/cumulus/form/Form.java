package com.zennetix.libs.cumulus.form;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A form that can be sent to a Bedrock player.
 */
public interface Form {

    /**
     * Returns the title of the form.
     *
     * @return the title
     */
    @NonNull String title();
}
