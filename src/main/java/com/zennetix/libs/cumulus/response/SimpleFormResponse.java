package com.zennetix.libs.cumulus.response;

/**
 * The answer to a simple form: the button that was clicked.
 */
public final class SimpleFormResponse implements FormResponse {

    private final int clickedButtonId;

    /**
     * Creates the response for a clicked button.
     *
     * @param clickedButtonId the button's id, counted from 0 in the order buttons were added
     */
    public SimpleFormResponse(int clickedButtonId) {
        this.clickedButtonId = clickedButtonId;
    }

    /**
     * Returns the id of the clicked button.
     *
     * @return the button id, counted from 0
     */
    public int clickedButtonId() {
        return clickedButtonId;
    }
}
