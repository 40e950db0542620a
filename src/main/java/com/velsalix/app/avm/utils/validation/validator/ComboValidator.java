/*
 * Runs a set of validators against one text view as a single check, and resets them all together.
 * Members are kept in a hash set, so adding the same validator twice keeps one copy, and the order
 * in which they run is not fixed.
 */
package com.velsalix.app.avm.utils.validation.validator;

import android.widget.TextView;

import com.velsalix.app.avm.utils.validation.Decorator;
import com.velsalix.app.avm.utils.validation.Validator;

import java.util.HashSet;
import java.util.Set;

public class ComboValidator implements Validator {
    private Set<Validator> validatorList = new HashSet<Validator>();

    public ComboValidator() {}

    public boolean addValidator(Validator validator) {
        return validatorList.add(validator);
    }

    public boolean removeValidator(Validator validator) {
        return validatorList.remove(validator);
    }

    public void removeAll() {
        validatorList.clear();
    }

    @Override
    public boolean validate(Decorator decorator, TextView textView) {
        for(Validator validator : validatorList) {
            if(!validator.validate(decorator, textView)) return false;
        }

        return true;
    }

    @Override
    public void reset(Decorator decorator, TextView textView) {
        for(Validator validator : validatorList) {
            validator.reset(decorator, textView);
        }
    }

    /**
     * Returns null because this validator keeps no text of its own; the message belongs to the
     * member that failed.
     */
    @Override
    public String getInvalidMessage() {
        return null;
    }

    @Override
    public String getInvalidTitle() {
        return null;
    }
}
