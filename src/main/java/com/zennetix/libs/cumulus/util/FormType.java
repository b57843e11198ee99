package com.zennetix.libs.cumulus.util;

/**
 * The kinds of form this library builds.
 */
public enum FormType {
    SIMPLE_FORM
}
