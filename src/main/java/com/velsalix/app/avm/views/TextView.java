/*
 * A text view that can show a custom font loaded from app assets and a vertical two-color
 * gradient, both taken from XML attributes or set in code. Fonts are resolved through the static
 * FontManager cache, which is keyed by Font value equality. The gradient is turned into a
 * LinearGradient shader on the text paint whenever layout changes. Font and Gradient are both
 * Parcelable, so they are saved with the view state and reapplied on restore.
 */
package com.velsalix.app.avm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.velsalix.R;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TextView extends AppCompatTextView {
    private static final String TAG = TextView.class.getName();

    /**
     * Stays null unless both gradient colors were given in XML or setGradient was called; a null
     * value makes drawGradient do nothing.
     */
    private Gradient gradient;
    /**
     * Stays null unless both font attributes were given in XML or setFont was called;
     * setCustomFont depends on it.
     */
    private Font font;

    private static final String KEY_INSTANCE_STATE = "instance_state";
    private static final String KEY_FONT = "font";
    private static final String KEY_GRADIENT = "gradient";

    @Override
    public Parcelable onSaveInstanceState() {
        // The super state and both custom values are nested in one Bundle. A null font or gradient
        // is stored as null and comes back as null on restore.
        final Bundle state = new Bundle();
        state.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
        state.putParcelable(KEY_FONT, font);
        state.putParcelable(KEY_GRADIENT, gradient);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle built by onSaveInstanceState holds the nested keys; any other state goes
        // straight to the superclass.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_INSTANCE_STATE));
            font = bundle.getParcelable(KEY_FONT);
            // If no font was saved, getFont gets null: getAssetFont throws a NullPointerException,
            // which is caught and logged. Null is then cached and returned, so the typeface is
            // left as it was.
            setCustomFont();
            gradient = bundle.getParcelable(KEY_GRADIENT);
            // Passing true rebuilds the shader even though no layout change has happened.
            drawGradient(true);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public TextView(Context context) {
        super(context);
        // With no attributes, init does nothing, so a view built in code starts with no custom
        // font and no gradient.
        init(context, null, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, null);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, Integer defStyleAttr) {
        if (attrs != null) {
            setAttributes(context, attrs);
        }
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        final Resources.Theme theme = context.getTheme();
        // This array must stay open until both the font and the gradient colors have been read; it
        // is recycled only at the end of the method.
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.TextView, 0, 0);
        final String fontFormat = a.getString(R.styleable.TextView_tvFontType);
        final String fontName = a.getString(R.styleable.TextView_tvFontName);
        // If the reflective lookup below fails, both stay false and the regular asset variant is
        // used.
        boolean bold = false;
        boolean italic = false;
        try {
            // Read the framework's textStyle attribute through the internal R class
            Class internalAttrClass = Class.forName("com.android.internal.R$attr");
            Field textStyleField = internalAttrClass.getField("textStyle");
            // The field is static, so the object passed to getInt is ignored; the one-element
            // array is used as the attribute set for obtainStyledAttributes.
            final int[] resourceID = new int[] {textStyleField.getInt(internalAttrClass)};
            final TypedArray b =
                context.obtainStyledAttributes(attrs, resourceID);
            // The value is a flag set: for example bold|italic gives 3, which has both the
            // Typeface.BOLD (1) and Typeface.ITALIC (2) bits set, so both flags become true.
            final int textStyle = b.getInt(0, 0);
            bold = (textStyle & Typeface.BOLD) != 0;
            italic = (textStyle & Typeface.ITALIC) != 0;
            b.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A font is only built when both name and format are present; either one alone is ignored.
        if (fontName != null && fontFormat != null) {
            font = new Font(fontName, fontFormat, bold, italic);
            setCustomFont();
        }

        // -1 means "not set", and a Gradient is only made when both colors differ from it. It is
        // not drawn here; the first onLayout applies it.
        int gradientStart = a.getColor(R.styleable.TextView_tvGradientStart, -1);
        int gradientEnd = a.getColor(R.styleable.TextView_tvGradientStop, -1);
        if (gradientStart != -1 && gradientEnd != -1){
            gradient = new Gradient(gradientStart, gradientEnd);
        }
        a.recycle();
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public void setTextAppearance(Context context, int resourceID, boolean bold, boolean italic) {
        super.setTextAppearance(context, resourceID);
        if (font == null) {
            return;
        }
        font = new Font(font.getFontName(), font.getFontFormat(), bold, italic);
        setCustomFont();
    }

    public Font getFont() {
        return font;
    }

    /**
     * A null argument is ignored, so the current font cannot be cleared through this method.
     */
    public void setFont(Font font) {
        if (font == null) {
            return;
        }
        this.font = font;
        setCustomFont();
    }

    private void setCustomFont() {
        // When the lookup returns null (missing asset or failed load), the current typeface is
        // kept.
        final Typeface typeface = FontManager.getFont(getContext(), font);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public Gradient getGradient() {
        return gradient;
    }

    /**
     * A null argument is ignored. A new gradient is applied at once using the current height.
     */
    public void setGradient(Gradient gradient) {
        if (gradient == null) {
            return;
        }
        this.gradient = gradient;
        drawGradient(true);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        drawGradient(changed);
    }

    private void drawGradient(boolean changed) {
        try {
            // When nothing changed, the shader built on an earlier pass is left on the paint.
            if (changed && gradient != null) {
                getPaint().setShader(new LinearGradient(0, 0, 0, this.getHeight(),
                    gradient.getGradientStart(), gradient.getGradientEnd(), Shader.TileMode.CLAMP));
            }
        } catch (Exception e) {
            Log.w(TAG, "Access to text style exception.", e);
        }
    }

    /**
     * Caches one Typeface per Font value, so each asset file is loaded once per process.
     */
    public static class FontManager {
        /**
         * Failed loads are stored as null values, so a missing asset is not read again on later
         * calls.
         */
        private static final HashMap<Font, Typeface> fontMap = new HashMap<Font, Typeface>();

        /**
         * Return the typeface.
         *
         * @param font The font we want to install.
         * @return Returns the newly installed font, if possible. Otherwise, it returns {@code
         * null}.
         */
        public static Typeface getFont(Context context, Font font) {
            // containsKey is used instead of checking get() for null because null values are
            // stored on purpose.
            if (fontMap.containsKey(font)) {
                return fontMap.get(font);
            }

            Typeface newFont = null;
            try {
                final String assetFont = font.getAssetFont();
                newFont = Typeface.createFromAsset(context.getAssets(), assetFont);
                if (newFont == null) {
                    Log.w(TAG, String.format("Unable to install a font: %s. Perhaps it is missing.",assetFont));
                }
            } catch (Exception e) {
                Log.w(TAG, "Access to text style exception.", e);
            }
            // Stored even when null, which makes the failure permanent for this Font value.
            fontMap.put(font, newFont);
            return newFont;
        }
    }

    /**
     * A value object (name, file format, bold, italic) that works both as the FontManager cache
     * key and as saved view state.
     */
    public static class Font implements Parcelable {
        private String fontName;
        private String fontFormat;
        private boolean bold;
        private boolean italic;
        /**
         * A scratch array reused by both the parcel constructor and writeToParcel to carry name
         * and format as one string array.
         */
        private String[] stringValues = new String[2];

        public static final Parcelable.Creator<Font> CREATOR = new Creator<Font>() {
            @Override
            public Font createFromParcel(Parcel source) {
                return new Font(source);
            }

            @Override
            public Font[] newArray(int size) {
                return new Font[size];
            }
        };

        private Font(Parcel parcel) {
            // readStringArray fills the preallocated length-2 array; the read order matches
            // writeToParcel (strings, then bold, then italic).
            parcel.readStringArray(stringValues);
            fontName = stringValues[0];
            fontFormat = stringValues[1];
            bold = parcel.readInt() != 0;
            italic = parcel.readInt() != 0;
        }

        public Font(String fontName, String fontFormat, boolean bold, boolean italic) {
            this.fontName = fontName;
            this.fontFormat = fontFormat;
            this.bold = bold;
            this.italic = italic;
        }

        public String getFontName() {
            return fontName;
        }

        public String getFontFormat() {
            return fontFormat;
        }

        /**
         * Returns a path to asset.
         *
         * @return The asset font file path.
         */
        String getAssetFont() throws Exception {
            // Builds fonts/<name>_<style>.<format>. For example, name "Roboto", format "ttf" and
            // bold only give "fonts/Roboto_bold.ttf"; with no style flags the suffix is
            // "_regular".
            final StringBuilder path = new StringBuilder();
            path.append("fonts/");
            path.append(fontName);
            if (bold && italic) {
                path.append("_bold_italic.");
            } else if (bold) {
                path.append("_bold.");
            } else if (italic) {
                path.append("_italic.");
            } else {
                path.append("_regular.");
            }
            path.append(fontFormat);
            return path.toString();
        }

        @Override
        public String toString() {
            // Leaves out the style flags, so bold and regular variants print the same.
            return String.format("%s.%s", fontName, fontFormat);
        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equals, which keeps HashMap lookups in FontManager
            // consistent.
            int result = fontName != null ? fontName.hashCode() : 0;
            result = 31 * result + (fontFormat != null ? fontFormat.hashCode() : 0);
            result = 31 * result + (bold ? 1 : 0);
            result = 31 * result + (italic ? 1 : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Font font = (Font) o;
            boolean fontFormatEquals = fontFormat != null ? fontFormat.equals(font.fontFormat) : font.fontFormat == null;
            // Fonts are equal only when name, format, bold and italic all match; null names or
            // formats match only other nulls.
            boolean fontNameEquals = fontName != null ? fontName.equals(font.fontName) && fontFormatEquals : font.fontName == null && fontFormatEquals;
            return bold == font.bold && italic == font.italic && fontNameEquals;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fills the shared scratch array first, then writes the two style flags as ints (1 or
            // 0) in the order the parcel constructor reads them.
            stringValues[0] = fontName;
            stringValues[1] = fontFormat;
            dest.writeStringArray(stringValues);
            dest.writeInt(bold ? 1 : 0);
            dest.writeInt(italic ? 1 : 0);
        }
    }

    /**
     * Holds the top and bottom colors of the vertical text gradient as packed ARGB ints.
     */
    public static class Gradient implements Parcelable {
        private int gradientStart;
        private int gradientEnd;

        public static final Parcelable.Creator<Gradient> CREATOR = new Creator<Gradient>() {
            @Override
            public Gradient createFromParcel(Parcel source) {
                return new Gradient(source);
            }

            @Override
            public Gradient[] newArray(int size) {
                return new Gradient[size];
            }
        };

        private Gradient(Parcel parcel) {
            // Read order must match writeToParcel: start color first, then end color.
            gradientStart = parcel.readInt();
            gradientEnd = parcel.readInt();
        }

        public Gradient(int gradientStart, int gradientEnd) {
            this.gradientStart = gradientStart;
            this.gradientEnd = gradientEnd;
        }

        public int getGradientStart() {
            return gradientStart;
        }

        public int getGradientEnd() {
            return gradientEnd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(gradientStart);
            dest.writeInt(gradientEnd);
        }
    }
}
