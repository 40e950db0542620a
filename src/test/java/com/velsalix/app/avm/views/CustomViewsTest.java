/*
 * Tests the app's custom views, built directly with Robolectric attribute sets the way layout
 * inflation would build them. TextView and ProgressBarText must read font, gradient, text, color,
 * size and image attributes and keep later changes through a saved state written to a parcel and
 * read back. ImageButton must color-filter its own copy of the image in enabled states, and
 * WebView must wrap HTML in styles from its attributes and hand PDF links to another app.
 * LockableScrollView must let horizontal drags reach its child and scroll on vertical drags. setUp
 * gives each test a fresh themed activity.
 */
package com.velsalix.app.avm.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velsalix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any test builds views on this activity, so they all resolve styles against
        // the same AppCompat theme.
        activity.setTheme(R.style.Theme_AppCompat_Light);
    }

    /** The state as it comes back after the process was killed: written to a parcel and read again. */
    private static Parcelable afterProcessDeath(Parcelable state) {
        Parcel parcel = Parcel.obtain();
        try {
            // Passing the state through a parcel forces it through its Parcelable creator, which
            // handing the same object back directly would skip.
            parcel.writeParcelable(state, 0);
            parcel.setDataPosition(0);
            // The test's class loader is used to find the views' saved-state classes in the same
            // module.
            return parcel.readParcelable(CustomViewsTest.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /** What the inflater does with a layout element: the constructor with its attributes, then onFinishInflate. */
    private ProgressBarText inflateProgressBarText(AttributeSet attrs) {
        ProgressBarText view = new ProgressBarText(activity, attrs);
        // Called by hand because a view constructed outside an inflater never receives
        // onFinishInflate.
        view.onFinishInflate();
        return view;
    }

    @Test
    public void textViewTakesFontAndGradientFromItsAttributesAndKeepsThemAfterRestore() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tvFontName, "sample")
                .addAttribute(R.attr.tvFontType, "ttf")
                .addAttribute(android.R.attr.textStyle, "bold")
                .addAttribute(R.attr.tvGradientStart, "#ff0000")
                .addAttribute(R.attr.tvGradientStop, "#0000ff")
                .build();
        TextView view = new TextView(activity, attrs);
        // Laid out at 200 by 40 before the shader is checked, as it would be on screen.
        view.layout(0, 0, 200, 40);

        // The asset path is built as fonts/, then the name, then "_bold" from textStyle, then the
        // type as the extension.
        assertEquals("fonts/sample_bold.ttf", view.getFont().getAssetFont());
        // The assertSame checks rely on FontManager handing back the same Typeface instance for an
        // equal Font.
        Typeface sampleBold = TextView.FontManager.getFont(activity, view.getFont());
        assertNotNull(sampleBold);
        assertSame(sampleBold, view.getTypeface());
        assertEquals(Color.RED, view.getGradient().getGradientStart());
        assertEquals(Color.BLUE, view.getGradient().getGradientEnd());
        assertTrue(view.getPaint().getShader() instanceof LinearGradient);

        TextView restored = new TextView(activity);
        // The restored view gets no attributes, so its font and gradient can only come from the
        // saved state.
        restored.onRestoreInstanceState(afterProcessDeath(view.onSaveInstanceState()));
        assertSame(sampleBold, restored.getTypeface());
        assertEquals(Color.BLUE, restored.getGradient().getGradientEnd());
        assertTrue(restored.getPaint().getShader() instanceof LinearGradient);
    }

    @Test
    public void imageButtonFiltersItsImageOnlyInTheStatesItsAttributesEnable() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.IsEnableColorFilterPressed, "true")
                .addAttribute(R.attr.IsEnableColorFilterSelected, "true")
                .addAttribute(R.attr.IsEnableColorFilterEnabled, "true")
                .build();
        ImageButton button = new ImageButton(activity, attrs);
        ColorDrawable image = new ColorDrawable(Color.RED);
        button.setImageDrawable(image);
        long now = SystemClock.uptimeMillis();

        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A DOWN inside the bounds presses the button, which is expected to add a PorterDuff
        // filter, and the UP removes it.
        assertEquals(0x50000000, ((PorterDuffColorFilter) image.getColorFilter()).getColor());
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(image.getColorFilter());

        button.setSelected(true);
        // Selection uses a different filter color from pressing, and deselecting removes the
        // filter.
        assertEquals(0x38FFFFFF, ((PorterDuffColorFilter) image.getColorFilter()).getColor());
        button.setSelected(false);
        assertNull(image.getColorFilter());

        button.setEnabled(false);
        // The disabled state uses a color matrix filter rather than a single color.
        assertTrue(image.getColorFilter() instanceof ColorMatrixColorFilter);

        // without the attributes no state filters the image
        ImageButton plain = new ImageButton(activity);
        ColorDrawable plainImage = new ColorDrawable(Color.RED);
        plain.setImageDrawable(plainImage);
        plain.setSelected(true);
        plain.setEnabled(false);
        assertNull(plainImage.getColorFilter());

        // buttons showing the same image resource each filter their own
        ImageButton first = new ImageButton(activity, attrs);
        ImageButton second = new ImageButton(activity, attrs);
        first.setImageResource(android.R.drawable.star_on);
        second.setImageResource(android.R.drawable.star_on);
        first.setSelected(true);
        // Drawables loaded from one resource can share state, so this checks that filtering the
        // first button's image leaves the second unfiltered.
        assertNull(second.getDrawable().getColorFilter());
    }

    @Test
    public void progressBarTextShowsItsAttributesAndKeepsChangesAfterRestore() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pbtFontName, "sample")
                .addAttribute(R.attr.pbtTypeface, "ttf")
                .addAttribute(R.attr.pbtText, "Buffering")
                .addAttribute(R.attr.pbtTextColor, "#00ff00")
                .addAttribute(R.attr.pbtTextSize, "12px")
                .addAttribute(R.attr.pbtSize, "40px")
                .addAttribute(R.attr.pbtImage, "@drawable/img_splash")
                .build();
        ProgressBarText view = inflateProgressBarText(attrs);
        // Both children are found by id inside the view right after construction, so
        // ProgressBarText creates them itself.
        TextView label = (TextView) view.findViewById(R.id.progress_bar_text_txt);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress_bar_text_prb);
        // Built with the same name and type as the attributes; assertSame then relies on
        // FontManager returning one cached instance for an equal Font.
        Typeface sampleBold = TextView.FontManager.getFont(activity, new TextView.Font("sample", "ttf", true, false));
        assertNotNull(sampleBold);
        assertSame(sampleBold, label.getTypeface());
        assertEquals("Buffering", label.getText().toString());
        assertEquals(Color.GREEN, label.getCurrentTextColor());
        // The px size comes back unchanged as 12, since getTextSize reports pixels.
        assertEquals(12f, label.getTextSize(), 0.01f);
        // pbtSize becomes the bar's layout width, 40 px here.
        assertEquals(40, bar.getLayoutParams().width);
        assertEquals(activity.getResources().getDrawable(R.drawable.img_splash).getIntrinsicWidth(),
                bar.getIndeterminateDrawable().getIntrinsicWidth());

        // changed while running, then the screen is inflated again and its state restored
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(24);
        image.setIntrinsicHeight(24);
        // The new values differ from the attributes, so the restored view can be told apart from a
        // freshly inflated one.
        view.setTxtText("Sending");
        view.setBarSize(64);
        view.setBarImage(image);
        Parcelable state = afterProcessDeath(view.onSaveInstanceState());
        ProgressBarText again = inflateProgressBarText(attrs);
        // Restore runs after the second inflation and overrides the attribute values: the text,
        // the width 64 and the image width 24 come from the state, while the font matches the
        // attributes.
        again.onRestoreInstanceState(state);

        label = (TextView) again.findViewById(R.id.progress_bar_text_txt);
        bar = (ProgressBar) again.findViewById(R.id.progress_bar_text_prb);
        assertEquals("Sending", label.getText().toString());
        assertSame(sampleBold, label.getTypeface());
        assertEquals(64, bar.getLayoutParams().width);
        assertEquals(24, bar.getIndeterminateDrawable().getIntrinsicWidth());

        // built in code rather than inflated
        ProgressBarText built = new ProgressBarText(activity);
        built.setTxtText("Connecting");
        label = (TextView) built.findViewById(R.id.progress_bar_text_txt);
        assertEquals("Connecting", label.getText().toString());
    }

    @Test
    public void webViewWrapsHtmlInItsStyleAndHandsPdfLinksToAnotherApp() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wvColorBackground, "#112233")
                .addAttribute(R.attr.wvColorText, "#445566")
                .addAttribute(R.attr.wvColorLink, "#778899")
                .build();
        WebView webView = new WebView(activity, attrs);
        // The base URL and history URL are null; only the data and MIME type shape the wrapped
        // page.
        webView.loadDataWithBaseURL(null, "<p>On air</p>", "text/html", "utf-8", null);

        // The shadow records what reached the underlying loader, so this is the wrapped page and
        // not the original fragment.
        String shown = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("background-color: #112233; color: #445566;"));
        assertTrue(shown, shown.contains("a { color: #778899; }"));
        assertTrue(shown, shown.contains("<body><p>On air</p></body>"));
        // wrappedHtmlStyle must produce exactly what loadDataWithBaseURL passed on, so the
        // wrapping is done in that one method.
        assertEquals(shown, webView.wrappedHtmlStyle("<p>On air</p>"));

        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // Ordinary links are intercepted too: the client returns true, loads the URL itself and
        // starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://radiostation.example/news.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://radiostation.example/schedule.pdf"));
        // a link is loaded once, by loadPdf; a PDF link only in another app
        assertEquals("http://radiostation.example/news.html", shadowOf(webView).getLastLoadedUrl());
        // The PDF link starts an ACTION_VIEW intent typed application/pdf with the link as its
        // data, and the last loaded URL is still the earlier page.
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals(Uri.parse("http://radiostation.example/schedule.pdf"), pdf.getData());

        // a web view told not to load PDFs leaves the link to itself
        WebView keepsPdf = new WebView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wvIsLoadPDF, "false").build());
        // With wvIsLoadPDF false the client returns false, so the web view's default handling
        // applies and no intent is started.
        assertFalse(shadowOf(keepsPdf).getWebViewClient()
                .shouldOverrideUrlLoading(keepsPdf, "http://radiostation.example/schedule.pdf"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lockableScrollViewLeavesHorizontalDragsToItsChildAndScrollsOnVerticalOnes() {
        LockableScrollView scrollView = new LockableScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // A one-element array lets the anonymous listener write to a local variable.
        final int[] lastChildAction = {-1};
        View row = new View(activity);
        row.setClickable(true);
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastChildAction[0] = event.getActionMasked();
                // Returning false leaves the event unconsumed, so the clickable row still handles
                // it normally.
                return false;
            }
        });
        // 2000 px tall inside a 300 px viewport, so the scroll view has room to scroll vertically.
        column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        scrollView.addView(column);
        activity.setContentView(scrollView, new ViewGroup.LayoutParams(300, 300));
        // Measured and laid out by hand so the scroll view knows its own size and its child's
        // height without a real frame.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 300, 300);

        // A 100 px sideways drag with 5 px of vertical motion: the child gets the gesture through
        // to UP and the view does not scroll.
        drag(scrollView, 150, 150, 250, 155);
        assertEquals(MotionEvent.ACTION_UP, lastChildAction[0]);
        assertEquals(0, scrollView.getScrollY());

        // A 200 px upward drag with 5 px of sideways motion: the scroll view takes the gesture, so
        // the child receives CANCEL and the content scrolls down.
        drag(scrollView, 150, 250, 155, 50);
        assertEquals(MotionEvent.ACTION_CANCEL, lastChildAction[0]);
        assertTrue(scrollView.getScrollY() > 0);
    }

    /**
     * Sends DOWN, then ten MOVE events 10 ms apart, each a tenth of the way along (10 px per step
     * for a drag from 150 to 250), then UP. The interception logic therefore sees a gradual
     * gesture rather than a jump.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
