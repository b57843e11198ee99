package com.zennetix.libs.cumulus.form;

import com.zennetix.libs.cumulus.response.SimpleFormResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A form with a title, a content text and a list of buttons.
 */
public final class SimpleForm implements Form {

    private final String title;
    private final String content;
    private final List<String> buttons;
    private final Consumer<SimpleFormResponse> validResultHandler;
    private final Runnable closedOrInvalidResultHandler;

    private SimpleForm(Builder builder) {
        this.title = builder.title;
        this.content = builder.content;
        this.buttons = List.copyOf(builder.buttons);
        this.validResultHandler = builder.validResultHandler;
        this.closedOrInvalidResultHandler = builder.closedOrInvalidResultHandler;
    }

    /**
     * Starts a new form.
     *
     * @return a new builder
     */
    public static @NonNull Builder builder() {
        return new Builder();
    }

    @Override
    public @NonNull String title() {
        return title;
    }

    /**
     * Returns the content text shown above the buttons.
     *
     * @return the content
     */
    public @NonNull String content() {
        return content;
    }

    /**
     * Returns the button texts, in the order their ids count from 0.
     *
     * @return the buttons
     */
    public @NonNull List<String> buttons() {
        return buttons;
    }

    /**
     * Passes the Bedrock client's answer to the handlers.
     *
     * @param data the clicked button index as decimal text, or "null" when the form was closed
     */
    public void handleResponse(String data) {
        int buttonId;
        try {
            buttonId = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            buttonId = -1;
        }

        if (buttonId >= 0 && buttonId < buttons.size()) {
            if (validResultHandler != null) {
                validResultHandler.accept(new SimpleFormResponse(buttonId));
            }
        } else if (closedOrInvalidResultHandler != null) {
            closedOrInvalidResultHandler.run();
        }
    }

    /**
     * Collects the parts of a simple form. Each call changes this builder and returns it.
     */
    public static final class Builder {

        private String title = "";
        private String content = "";
        private final List<String> buttons = new ArrayList<>();
        private Consumer<SimpleFormResponse> validResultHandler;
        private Runnable closedOrInvalidResultHandler;

        private Builder() {
        }

        /**
         * Sets the title.
         *
         * @param title the title
         * @return this builder
         */
        public @NonNull Builder title(@NonNull String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the content text.
         *
         * @param content the content
         * @return this builder
         */
        public @NonNull Builder content(@NonNull String content) {
            this.content = content;
            return this;
        }

        /**
         * Adds a button after the ones already added.
         *
         * @param text the button text
         * @return this builder
         */
        public @NonNull Builder button(@NonNull String text) {
            buttons.add(text);
            return this;
        }

        /**
         * Sets the handler for a click on a button.
         *
         * @param handler receives the response with the clicked button's id
         * @return this builder
         */
        public @NonNull Builder validResultHandler(@NonNull Consumer<SimpleFormResponse> handler) {
            this.validResultHandler = handler;
            return this;
        }

        /**
         * Sets the handler for a closed form or an answer that names no button.
         *
         * @param handler the handler
         * @return this builder
         */
        public @NonNull Builder closedOrInvalidResultHandler(@NonNull Runnable handler) {
            this.closedOrInvalidResultHandler = handler;
            return this;
        }

        /**
         * Builds the form.
         *
         * @return the form
         */
        public @NonNull SimpleForm build() {
            return new SimpleForm(this);
        }
    }
}
