/*
 * Runs DataValidator with the validator classes on the app's own EditText fields. A
 * FontColorDecorator paints valid text in one color and invalid text in another. One test checks
 * single-field validation against email rules. The other registers one validator per field and
 * expects validateAll to report each failing field to the listener in registration order. It then
 * expects validateAll to pass once every field is corrected.
 */
package com.velsalix.app.avm.utils.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.validation.decorator.FontColorDecorator;
import com.velsalix.app.avm.utils.validation.validator.CompareValidator;
import com.velsalix.app.avm.utils.validation.validator.CountValidator;
import com.velsalix.app.avm.utils.validation.validator.EmailValidator;
import com.velsalix.app.avm.utils.validation.validator.EmptyValidator;
import com.velsalix.app.avm.utils.validation.validator.LatinWordValidator;
import com.velsalix.app.avm.utils.validation.validator.NumericValidator;
import com.velsalix.app.avm.utils.validation.validator.PasswordValidator;
import com.velsalix.app.avm.utils.validation.validator.WordValidator;
import com.velsalix.app.avm.views.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataValidatorTest {

    /**
     * Black marks valid text and red marks invalid text, as the color checks after validateAll
     * show.
     */
    private final DataValidator dataValidator = new DataValidator(new FontColorDecorator(Color.BLACK, Color.RED));

    /**
     * Built on the application context, since these fields need no activity.
     */
    private static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void emailValidatorAcceptsOnlyAddresses() {
        EmailValidator email = new EmailValidator();
        assertTrue(dataValidator.validateField(field("dj_max+requests@mail.radio.co.uk"), email));
        // Rejects a domain without a dot and whitespace in the local part, while the address above
        // with a plus sign, an underscore and several subdomains passes.
        assertFalse("no top-level domain", dataValidator.validateField(field("jane@radio"), email));
        assertFalse("a space", dataValidator.validateField(field("jane doe@radio.example"), email));
        assertEquals(AVMApplication.getInstance().getString(R.string.msg_email_validator), email.getInvalidMessage());
    }

    @Test
    public void validateAllMarksEachInvalidField() {
        // Both word fields hold a non-Latin letter, which WordValidator accepts and
        // LatinWordValidator rejects; count holds exactly four characters.
        EditText empty = field(""), numeric = field("12a"), word = field("Jürgen"), latin = field("Jürgen"),
                count = field("1234"), compare = field("abc"), password = field("secret"), passwordAgain = field("secret");
        dataValidator.addValidate(empty, new EmptyValidator());
        dataValidator.addValidate(numeric, new NumericValidator());
        dataValidator.addValidate(word, new WordValidator());
        dataValidator.addValidate(latin, new LatinWordValidator());
        // Four characters meet a count of 4, so this field is not reported.
        dataValidator.addValidate(count, new CountValidator(4));
        dataValidator.addValidate(compare, new CompareValidator(field("abd")));
        // The two password fields match, yet six characters fail with 7 given; "secret1", seven
        // characters including a digit, passes later.
        dataValidator.addValidate(password, new PasswordValidator(passwordAgain, 7));
        final List<TextView> invalid = new ArrayList<>();
        dataValidator.setOnInvalidListener(new DataValidator.OnInvalidListener() {
            @Override
            public void invalid(TextView view) {
                invalid.add(view);
            }
        });

        assertFalse(dataValidator.validateAll());
        // Only failing fields reach the listener, in the order their validators were added: "12a"
        // is not numeric and "abc" differs from "abd".
        assertEquals(Arrays.<TextView>asList(empty, numeric, latin, compare, password), invalid);
        assertEquals(Color.RED, numeric.getCurrentTextColor());
        assertEquals(Color.BLACK, word.getCurrentTextColor());

        // Each failing field is corrected, and passwordAgain changes too so that the pair still
        // matches.
        empty.setText("x");
        numeric.setText("12");
        latin.setText("Jurgen");
        compare.setText("abd");
        password.setText("secret1");
        passwordAgain.setText("secret1");
        invalid.clear();
        assertTrue(dataValidator.validateAll());
        // A full pass never calls the listener.
        assertTrue(invalid.isEmpty());
    }
}
