package com.velsalix.app.avm.utils.validation;

import android.widget.TextView;

/**
 * DataValidator never calls Decorator.decorate itself. It hands the decorator to validate, so
 * showing the result is up to the validator.
 */
public interface Validator {

    /**
     * Starting validation field.
     *
     * @param decorator associated decorator
     * @param v         the field which will be validate
     * @return {@code true} if field is valid, {@code false} if invalid
     */
    boolean validate(Decorator decorator, TextView v);

    /**
     * Resets users input data.
     *
     * @param decorator associated decorator
     * @param v         invalid field
     */
    void reset(Decorator decorator, TextView v);

    /**
     * @return message indicating incorrect data input
     */
    String getInvalidMessage();

    /**
     * @return title indicating incorrect data input
     */
    String getInvalidTitle();
}
