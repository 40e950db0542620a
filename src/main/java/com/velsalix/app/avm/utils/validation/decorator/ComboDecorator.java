/*
 * Combines decorators by forwarding each of the three Decorator calls to every registered
 * decorator. For example, a background decorator and a font colour decorator can then act on one
 * field through a single Decorator slot.
 */
package com.velsalix.app.avm.utils.validation.decorator;

import android.widget.TextView;

import com.velsalix.app.avm.utils.validation.Decorator;
import com.velsalix.app.avm.utils.validation.Validator;

import java.util.HashSet;
import java.util.Set;

/**
 * This decorator brings together several decorators.
 * Allows to join a composite a list of available decorators.
 *
 * @see Decorator
 */
public class ComboDecorator implements Decorator {

    /* VARIABLE */

    private Set<Decorator> decoratorList;

    /* CONSTRUCTOR */

    public ComboDecorator() {
        // A HashSet keeps only one copy of each decorator, and its iteration order is not defined.
        // The members therefore run in an unspecified order, which matters if two of them change
        // the same property.
        decoratorList = new HashSet<>();
    }

    /* COMMAND */

    public boolean addDecorator(final Decorator decorator) {
        // Returns false when an equal decorator is already present, leaving the set unchanged.
        return decoratorList.add(decorator);
    }

    public boolean removeDecorator(final Decorator decorator) {
        return decoratorList.remove(decorator);
    }

    public void removeAll() {
        decoratorList.clear();
    }

    @Override
    public void decorate(final Validator validator, final TextView editText, final boolean valid) {
        // With no members registered, all three calls do nothing.
        for(final Decorator decorator : decoratorList)
            decorator.decorate(validator, editText, valid);
    }

    @Override
    public void setInvalid(final Validator validator, final TextView editText) {
        for(final Decorator decorator : decoratorList)
            decorator.setInvalid(validator, editText);
    }

    @Override
    public void reset(final Validator validator, final TextView editText) {
        for(final Decorator decorator : decoratorList)
            decorator.reset(validator, editText);
    }
}
