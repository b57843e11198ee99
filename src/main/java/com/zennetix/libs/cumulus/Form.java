package com.zennetix.libs.cumulus;

import com.zennetix.libs.cumulus.response.FormResponse;
import com.zennetix.libs.cumulus.util.FormType;

import java.util.function.Consumer;

/**
 * Base interface for all form types.
 *
 * @param <T> the type of form
 * @deprecated Use new form API in {@code com.zennetix.libs.cumulus.form} package.
 */
@Deprecated
public interface Form<T extends com.zennetix.libs.cumulus.form.Form> {

    /**
     * Returns the form type.
     *
     * @return the form type
     */
    @Deprecated
    FormType getType();

    /**
     * Returns the json data of the form.
     *
     * @return the form data
     */
    @Deprecated
    String getJsonData();

    /**
     * Returns the response handler consumer.
     *
     * @return the response handler
     */
    @Deprecated
    Consumer<String> getResponseHandler();

    /**
     * Set the response handler consumer.
     *
     * @param responseHandler the response handler
     */
    @Deprecated
    void setResponseHandler(Consumer<String> responseHandler);

    /**
     * Parse response data from form.
     *
     * @param responseData the input response data
     * @return the deserialized response
     */
    @Deprecated
    FormResponse parseResponse(String responseData);

    /**
     * Get if the response signals that the form has been closed.
     *
     * @param responseData the input response data
     * @return true if the form has been closed
     */
    @Deprecated
    boolean isClosed(String responseData);

    /**
     * Returns a new form of the new form API.
     *
     * @return the new form
     */
    T newForm();
}
