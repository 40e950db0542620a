/*
 * Holds an ordered list of text fields, each paired with a Validator and a Decorator, and checks
 * them in one of two ways: stop at the first failure, or check all of them. The decorator given to
 * the constructor is the default for overloads that omit one. Each check is delegated to
 * Validator.validate, which receives the decorator. This class only moves focus, resets the fields
 * after a failure and notifies the listener.
 */
package com.velsalix.app.avm.utils.validation;

import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class DataValidator {

    /**
     * Optional and may be null; only validateAll consults it.
     */
    private OnInvalidListener onInvalidListener;

    /**
     * Insertion order decides validation order and which field gets focus. The same view can be
     * registered more than once.
     */
    private List<AssociatedField> validateList;
    /**
     * Default decorator, used by every overload that takes no decorator.
     */
    private Decorator decorator;

    /* CONSTRUCTOR */

    public DataValidator(final Decorator decorator) {
        validateList = new LinkedList<>();
        this.decorator = decorator;
    }

    /* VALIDATE */

    public boolean validateField(final TextView view, final Validator validator) {
        return validate(view, validator, decorator);
    }

    public boolean validateField(final TextView view, final Validator validator, final Decorator decorator) {
        return validate(view, validator, decorator);
    }

    public void addValidate(final TextView view, final Validator validator) {
        validateList.add(new AssociatedField(view, validator, decorator));
    }

    public void removeValidate(final TextView view, final Validator validator) {
        // Matching goes through AssociatedField.equals on view, validator and the default
        // decorator. Only the first equal entry is removed, and entries added with a different
        // decorator are not matched by this overload.
        validateList.remove(new AssociatedField(view, validator, decorator));
    }

    public void addValidate(final TextView view, final Validator validator, final Decorator decorator) {
        validateList.add(new AssociatedField(view, validator, decorator));
    }

    public void removeValidate(final TextView view, final Validator validator, final Decorator decorator) {
        validateList.remove(new AssociatedField(view, validator, decorator));
    }

    /**
     * Ends validation with errors as soon as it encounters an invalid field.
     *
     * @return <code>true</code> if all field are valid, <code>false</code> if invalid
     */
    public boolean validateSeries() {
        boolean valid = true;

        for (final AssociatedField associatedField : validateList) {
            // Once one field fails, the later fields are passed to validator.reset with their
            // decorator instead of being validated. For fields A valid, B invalid, C: A and B are
            // validated, B gets focus, C is reset, and the result is false. No listener is called
            // here.
            if (valid) {
                if (!validate(associatedField.textView, associatedField.validator, associatedField.decorator)) {
                    associatedField.textView.requestFocus();
                    valid = false;
                }
            } else associatedField.validator.reset(associatedField.decorator, associatedField.textView);
        }

        return valid;
    }

    /**
     * Checks enable data for valid. When the fields is invalid determines it and continues validation.
     *
     * @return <code>true</code> if all field are valid, <code>false</code> if invalid
     */
    public boolean validateAll() {
        boolean valid = true;

        for (final AssociatedField associatedField : validateList)
            if (!validate(associatedField.textView, associatedField.validator, associatedField.decorator)) {
                // Focus goes only to the first invalid field, because valid is still true only
                // until then.
                if (valid) associatedField.textView.requestFocus();
                if (onInvalidListener != null) onInvalidListener.invalid(associatedField.textView);
                valid = false;
            }

        return valid;
    }

    public void makeAllValid() {
        // Only the decorator's appearance reset is called, so field contents are left as they are.
        for (final AssociatedField associatedField : validateList)
            associatedField.decorator.reset(associatedField.validator, associatedField.textView);
    }

    public void makeAllInvalid() {
        for (final AssociatedField associatedField : validateList)
            associatedField.decorator.setInvalid(associatedField.validator, associatedField.textView);
    }

    /**
     * The validator receives the decorator so that it can apply the decoration itself.
     */
    private boolean validate(final TextView view, final Validator validator, final Decorator decorator) {
        return validator.validate(decorator, view);
    }

    /* SETTERS */

    public void setOnInvalidListener(final OnInvalidListener onInvalidListener) {
        // Passing null turns off notifications from validateAll.
        this.onInvalidListener = onInvalidListener;
    }

    /* EXTERNAL CLASS */

    public interface OnInvalidListener {

        void invalid(TextView view);
    }

    /* INTERNAL CLASS */

    private class AssociatedField {

        private final TextView textView;
        private final Validator validator;
        private final Decorator decorator;

        private AssociatedField(final TextView textView, final Validator validator, final Decorator decorator) {
            this.textView = textView;
            this.validator = validator;
            this.decorator = decorator;
        }

        /**
         * Equality uses equals on all three members and treats two nulls as equal, which lets
         * removeValidate find an entry from a newly built instance.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final AssociatedField that = (AssociatedField) o;

            return (decorator != null ? decorator.equals(that.decorator) : that.decorator == null) &&
                (textView != null ? textView.equals(that.textView) : that.textView == null) &&
                (validator != null ? validator.equals(that.validator) : that.validator == null);
        }

        @Override
        public int hashCode() {
            // Combines the same three members as equals, with a factor of 31, so equal entries
            // hash alike.
            int hash = textView != null ? textView.hashCode() : 0;
            hash = hash * 31 + (validator != null ? validator.hashCode() : 0);
            hash = hash * 31 + (decorator != null ? decorator.hashCode() : 0);
            return hash;
        }
    }
}
