package com.zennetix.libs.cumulus.response;

/**
 * The answer a Bedrock player gave to a form.
 */
public interface FormResponse {
}
