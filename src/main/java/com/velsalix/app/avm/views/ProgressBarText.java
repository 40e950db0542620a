/*
 * Shows an indeterminate ProgressBar with a TextView label centred below it, both created in code
 * as children of this RelativeLayout. The constructor reads every setting from XML attributes into
 * fields, and onFinishInflate builds the children from those fields; a view built without attrs
 * has init call onFinishInflate itself. The public setters change both a field and the matching
 * child, so they need the children to exist. Saved state is a Bundle holding the superclass state,
 * the bar size, the bar image as bytes and a TextSettings Parcelable for the text, and restoring
 * pushes these back into the children when they exist.
 */
package com.velsalix.app.avm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velsalix.R;
import com.velsalix.app.avm.utils.GraphsUtils;

public class ProgressBarText extends RelativeLayout {

    private static final String KEY_INSTANCE_STATE = "key_instance_state";
    private static final String KEY_TEXT_SETTINGS = "key_text_settings";
    private static final String KEY_BAR_SIZE = "key_bar_size";
    private static final String KEY_BAR_IMAGE = "key_bar_image";

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Text settings copied into the TextView by onFinishInflate and the setters. A null font keeps
     * the TextView's own font, and a null text shows the loading string.
     */
    private TextView.Font font;
    private String txtText;
    private int txtColor;
    private float txtSize;

    /**
     * Bar width and height in pixels, used for both sides of the ProgressBar's layout params.
     */
    private int barSize;
    private Drawable barImage;

    public ProgressBarText(Context context) {
        super(context);
        init(context, null, null);
    }

    public ProgressBarText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, null);
    }

    public ProgressBarText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * For an inflated view the inflater calls onFinishInflate after the constructor, so in both
     * cases the fields are filled before the children are built.
     */
    protected void init(Context context, AttributeSet attrs, Integer defStyle) {
        setAttributes(context, attrs);
        if (attrs == null) {
            // Built in code, not inflated: create the child views now
            onFinishInflate();
        }
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        // With attrs null the array holds only theme values, so views built in code get the
        // defaults below.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ProgressBarText, 0, 0);
        // The font is built from two string attributes, and either of them may be null.
        font = new TextView.Font(ta.getString(R.styleable.ProgressBarText_pbtFontName), ta.getString(R.styleable.ProgressBarText_pbtTypeface), true, false);
        txtText = ta.getString(R.styleable.ProgressBarText_pbtText);
        txtColor = ta.getColor(R.styleable.ProgressBarText_pbtTextColor, -1);
        // getDimension returns pixels. The defaults are a text colour of -1 and a size of 15.
        txtSize = ta.getDimension(R.styleable.ProgressBarText_pbtTextSize, 15.0F);

        // The cast truncates: 20dp on a screen with density 2.625 is 52.5 px, which becomes a 52
        // px bar.
        barSize = (int) ta.getDimension(R.styleable.ProgressBarText_pbtSize, 50.0F);
        barImage = ta.getDrawable(R.styleable.ProgressBarText_pbtImage);
        ta.recycle();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The image is stored, as the bytes returned by GraphsUtils, only when it is present, so
        // restore checks containsKey before decoding it.
        Bundle bundle = new Bundle();
        // Parcelables
        bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
        // Ints
        bundle.putInt(KEY_BAR_SIZE, this.barSize);
        // Bitmaps
        if (this.barImage != null)
            bundle.putByteArray(KEY_BAR_IMAGE,
                    GraphsUtils.setDrawableToBundle(this.barImage));
        // Custom Objects
        TextSettings textSettings = new TextSettings(this.font, this.txtColor,
                this.txtSize, this.txtText);
        // Font, colour, size and text travel together in one TextSettings parcel.
        bundle.putParcelable(KEY_TEXT_SETTINGS, textSettings);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state other than this Bundle goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle
                    .getParcelable(KEY_INSTANCE_STATE));
            TextSettings textSettings = bundle
                    .getParcelable(KEY_TEXT_SETTINGS);
            if (textSettings != null) {
                this.font = textSettings.getFont();
                this.txtColor = textSettings.getColor();
                this.txtSize = textSettings.getSize();
                this.txtText = textSettings.getText();
            }
            if (bundle.containsKey(KEY_BAR_IMAGE)) {
                byte[] b = bundle.getByteArray(KEY_BAR_IMAGE);
                // Decoding yields a Bitmap, so the restored image is a BitmapDrawable whatever
                // type of Drawable was saved.
                Bitmap bp = BitmapFactory.decodeByteArray(b, 0, b.length);
                this.barImage = new BitmapDrawable(getResources(), bp);
            }
            // getInt returns 0 if the key is absent, but onSaveInstanceState always writes it.
            this.barSize = bundle.getInt(KEY_BAR_SIZE);
            // Show the restored settings
            if (progressBar != null) {
                // The setters dereference progressBar and textView, so they run only once
                // onFinishInflate has created the children; otherwise only the fields change.
                if (font != null) setFont(font);
                if (txtText != null) setTxtText(txtText);
                setTxtColor(txtColor);
                setTxtSize(txtSize);
                setBarSize(barSize);
                if (barImage != null) setBarImage(barImage);
            }
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // View Settings
        ProgressBarText.this.setGravity(Gravity.CENTER);
        // Replaces this view's layout params with LinearLayout params that fill the parent, while
        // setGravity centres the children as a group.
        LinearLayout.LayoutParams lllParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lllParams.gravity = Gravity.CENTER;
        setLayoutParams(lllParams);

        progressBar = new ProgressBar(getContext());
        // The resource id lets the text's BELOW rule refer to the bar.
        progressBar.setId(R.id.progress_bar_text_prb);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                this.barSize, this.barSize);
        rlParams.addRule(CENTER_HORIZONTAL);
        progressBar.setLayoutParams(rlParams);

        // Drawable
        if (this.barImage != null) {
            progressBar.setIndeterminateDrawable(this.barImage);
        }

        textView = new TextView(getContext());
        textView.setId(R.id.progress_bar_text_txt);
        rlParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margin and padding values here are raw pixels: 6 above the text and 7 on its left.
        rlParams.setMargins(rlParams.leftMargin, rlParams.topMargin + 6,
                rlParams.rightMargin, rlParams.bottomMargin); // Manually
        // adjust the
        // offset for
        // that font
        rlParams.addRule(BELOW, R.id.progress_bar_text_prb);
        rlParams.addRule(CENTER_HORIZONTAL);
        textView.setLayoutParams(rlParams);
        textView.setPadding(7, 0, 0, 0);

        // Text Settings
        if (this.font != null) {
            textView.setFont(this.font);
        }
        textView.setTextColor(this.txtColor);
        textView.setTextSize(this.txtSize);
        // Without a text attribute the label shows the loading string resource, while txtText
        // itself stays null.
        textView.setText(this.txtText == null ? getContext().getString(
                R.string.msg_loading_upper) : this.txtText);

        // Both children are added each time this runs, with the bar first and the text second.
        addView(progressBar);
        addView(textView);
    }

    /**
     * XML Customizable Properties
     */
    public TextView.Font getFont() {
        return font;
    }

    /**
     * Each setter updates the field and the matching child at once, and throws if it is called
     * before onFinishInflate has created the children.
     */
    public void setFont(TextView.Font font) {
        this.font = font;
        textView.setFont(this.font);
    }

    public String getTxtText() {
        return txtText;
    }

    public void setTxtText(String txtText) {
        this.txtText = txtText;
        textView.setText(txtText);
    }

    public int getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
        textView.setTextColor(this.txtColor);
    }

    public float getTxtSize() {
        return txtSize;
    }

    public void setTxtSize(float txtSize) {
        this.txtSize = txtSize;
        textView.setTextSize(txtSize);
    }

    public int getBarSize() {
        return barSize;
    }

    /**
     * The new params replace the old ones, so CENTER_HORIZONTAL is added again to keep the bar
     * centred.
     */
    public void setBarSize(int barSize) {
        this.barSize = barSize;
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                this.barSize, this.barSize);
        rlParams.addRule(CENTER_HORIZONTAL);
        progressBar.setLayoutParams(rlParams);
    }

    public Drawable getBarImage() {
        return barImage;
    }

    public void setBarImage(Drawable barImage) {
        this.barImage = barImage;
        // Applied as the indeterminate drawable, the same way onFinishInflate uses the attribute.
        progressBar.setIndeterminateDrawable(barImage);
    }

    /**
     * Auxiliary class that is used to transport the attributes thru activities
     * (using the onSaveInstance method) of the widget.
     */
    private static class TextSettings implements Parcelable {
        // Auxiliary Variables
        private static final int FONT = 1;

        // Component Variables
        private TextView.Font font;
        private int color;
        private float size;
        private String text;

        private TextSettings(TextView.Font font, int color, float size, String text) {
            this.font = font;
            this.color = color;
            this.size = size;
            this.text = text;
        }

        /**
         * Getters
         */
        private TextView.Font getFont() {
            return this.font;
        }

        public void setFont(TextView.Font font) {
            this.font = font;
        }

        public int getColor() {
            return this.color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public float getSize() {
            return this.size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Parcelable Methods
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // FONT is passed as the flags for the font's own write. The order font, colour, size,
            // text must match the reads in the Parcel constructor.
            dest.writeParcelable(this.font, FONT);
            dest.writeInt(this.color);
            dest.writeFloat(this.size);
            dest.writeString(this.text);
        }

        private TextSettings(Parcel in) {
            // The font is read with this class's loader, so its class must be loadable by the
            // app's own loader.
            this.font = in.readParcelable(TextSettings.class.getClassLoader());
            this.color = in.readInt();
            this.size = in.readFloat();
            this.text = in.readString();
        }

        /**
         * Parcelable needs this public static CREATOR; the Bundle uses it to rebuild a
         * TextSettings on restore.
         */
        public static final Creator<TextSettings> CREATOR = new Creator<TextSettings>() {
            public TextSettings createFromParcel(Parcel in) {
                return new TextSettings(in);
            }

            public TextSettings[] newArray(int size) {
                return new TextSettings[size];
            }
        };
    }

}
