package com.velsalix.app.avm.utils.validation;

import android.widget.TextView;

/**
 * Inheritors of this class responsible for appearance validation field.
 * Decorator used jointly with {@link Validator}.
 */
public interface Decorator {

    /**
     * Called after validation field.
     *
     * @param validator instance of the validator, which was validate field
     * @param v         validity field
     * @param valid     result validation
     */
    void decorate(Validator validator, TextView v, boolean valid);

    /**
     * Notifies that field is invalid.
     *
     * @param validator instance of the validator, which was validate field
     * @param v         invalid field
     */
    void setInvalid(Validator validator, TextView v);

    /**
     * Resets field appearance to its default state.
     *
     * @param validator instance of the validator, which was validate field
     * @param v         invalid field
     */
    void reset(Validator validator, TextView v);
}
