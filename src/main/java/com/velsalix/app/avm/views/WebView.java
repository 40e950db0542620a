/*
 * A WebView that wraps HTML in a stylesheet template from a raw resource, filling in link, text
 * and background colors that come from XML attributes or setters. The constructors read the
 * template once into a static field, read the attributes, then apply transparency and the
 * JavaScript settings. loadDataWithBaseURL and wrappedHtmlStyle place body HTML into the template.
 * The nested WebViewClient sends URLs through loadPdf, which passes .pdf links to an external
 * viewer, and reapplies transparency when each page finishes loading.
 */
package com.velsalix.app.avm.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class WebView extends android.webkit.WebView {

    private static final String TAG = WebView.class.getCanonicalName();
    private static final String IPAD_USER_AGENT = "Mozilla/5.0 (iPad; CPU OS 5_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3";

    /**
     * Shared by all instances and filled once by loadHtmlWrapper; it stays null if reading fails,
     * and then loadDataWithBaseURL passes data through unwrapped.
     */
    private static String HTML_WRAPPER;

    /**
     * Packed ARGB colors; only the RGB part reaches the HTML. Changing them through setters
     * affects only later wraps, not a page already loaded.
     */
    private int colorLink;
    private int colorText;
    private int colorBackground;

    private Boolean isLoadPDF = true;
    private Boolean isEnableJavaScript = true;

    private Context context;

    public WebView(Context context) {
        super(context);
        initView(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @SuppressLint("NewApi")
    public WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Order matters: the attributes must be read before setupSettingsWebView, because
        // transparency and JavaScript setup read colorBackground and isEnableJavaScript.
        loadHtmlWrapper();
        setAttributes(attrs);
        setupSettingsWebView();
    }

    public int getColorLink() {
        return colorLink;
    }

    public void setColorLink(int colorLink) {
        this.colorLink = colorLink;
    }

    public int getColorText() {
        return colorText;
    }

    public void setColorText(int colorText) {
        this.colorText = colorText;
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public void setColorBackground(int colorBackground) {
        this.colorBackground = colorBackground;
    }

    public Boolean getIsLoadPDF() {
        return isLoadPDF;
    }

    public void setIsLoadPDF(Boolean isLoadPDF) {
        this.isLoadPDF = isLoadPDF;
    }

    public Boolean getIsEnableJavaScript() {
        return isEnableJavaScript;
    }

    public void setIsEnableJavaScript(Boolean isEnableJavaScript) {
        this.isEnableJavaScript = isEnableJavaScript;
    }

    private void loadHtmlWrapper() {
        // The template is loaded by the first instance only; later instances reuse the static
        // copy.
        if (HTML_WRAPPER != null) {
            return;
        }
        InputStream inputStream = AVMApplication.getInstance().getApplicationContext().getResources().openRawResource(R.raw.style_html);
        try {
            // The whole resource is read into one buffer sized by available() and decoded with the
            // platform default charset.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            HTML_WRAPPER = new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setAttributes(AttributeSet attrs) {
        // Without attributes, the colors keep their zero defaults and both flags stay true.
        if (attrs == null) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.WebView, 0, 0);
        // Link and text default to white and the background to transparent when the attributes are
        // missing.
        colorLink = a.getColor(
            R.styleable.WebView_wvColorLink, getResources().getColor(android.R.color.white));
        colorText = a.getColor(
            R.styleable.WebView_wvColorText, getResources().getColor(android.R.color.white));
        colorBackground = a.getColor(
            R.styleable.WebView_wvColorBackground, getResources().getColor(android.R.color.transparent));
        isLoadPDF = a.getBoolean(R.styleable.WebView_wvIsLoadPDF, isLoadPDF);
        isEnableJavaScript = a.getBoolean(R.styleable.WebView_wvIsEnableJavaScript, isEnableJavaScript);
        a.recycle();
    }

    private void setupSettingsWebView() {
        setTransparentColor();
        setWebViewClient(new WebViewClient());
        enableJavaScript();
    }

    public void setTransparentColor() {
        // Only a background equal to the transparent resource color triggers this; any other
        // colorBackground leaves the view background untouched. On Honeycomb and later, software
        // layering is also turned on.
        if (colorBackground == getResources().getColor(android.R.color.transparent)) {
            this.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    public boolean loadPdf(android.webkit.WebView view, String url) {
        // Returning false lets the WebView load the URL itself; returning true means the URL has
        // been handled here.
        if (isLoadPDF) {
            // Any URL containing ".pdf" anywhere, such as "doc.pdf?x=1", goes to an external
            // viewer. A failed launch shows a toast, and true is still returned so the page does
            // not load it.
            if (url.contains(".pdf")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No PDF application found!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Unknown error!", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            // Non-PDF URLs are loaded in this same view and reported as handled.
            view.loadUrl(url);
            return true;
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void enableJavaScript() {
        // When JavaScript is disabled, none of the settings below are applied, including the zoom
        // and scrollbar ones.
        if (!isEnableJavaScript) {
            return;
        }
        this.getSettings().setSupportZoom(false);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setAllowContentAccess(true);
        this.setScrollbarFadingEnabled(false);
        this.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On Jelly Bean and later, pages opened from file URLs may not reach other origins or
            // other files.
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.getSettings().setAllowFileAccessFromFileURLs(false);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (HTML_WRAPPER != null) {
            // The mask drops alpha, so for example 0xFF336699 becomes "#336699".
            String hexColorLink = String.format("#%06X", (0xFFFFFF & colorLink));
            String hexColorText = String.format("#%06X", (0xFFFFFF & colorText));
            String hexColorBackground;
            // The transparent resource color maps to the CSS keyword "transparent", since a hex
            // value would lose its zero alpha.
            if (colorBackground == getResources().getColor(android.R.color.transparent)) {
                hexColorBackground = "transparent";
            } else {
                hexColorBackground = String.format("#%06X", (0xFFFFFF & colorBackground));
            }

            // The template receives background, text color, link color and body HTML, in that
            // order, as format arguments.
            data = String.format(HTML_WRAPPER, hexColorBackground, hexColorText, hexColorLink, data);
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String wrappedHtmlStyle(String html) {
        // Reads the template again instead of using the static copy. If reading fails, the HTML is
        // returned unwrapped.
        InputStream inputStream = AVMApplication.getInstance().getApplicationContext().getResources().openRawResource(R.raw.style_html);
        try {
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);

            String template = new String(bytes);
            String hexColorBackground = colorBackground == getResources().getColor(android.R.color.transparent) ? "transparent" : String.format("#%06X", (0xFFFFFF & colorBackground));
            // Same argument order as loadDataWithBaseURL, but formatted with Locale.US.
            html = String.format(Locale.US, template, hexColorBackground, String.format("#%06X", (0xFFFFFF & colorText)), String.format("#%06X", (0xFFFFFF & colorLink)), html);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return html;
    }

    public static class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            // Transparency is reapplied after each page load, and only for this WebView subclass.
            if (view instanceof WebView) {
                ((WebView) view).setTransparentColor();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            if (view instanceof WebView) {
                // Only this subclass's loadPdf can claim the URL; for any other WebView, or when
                // PDF handling is off, false lets the default loading go ahead.
                boolean isLoadPdf = ((WebView) view).loadPdf(view, url);
                if (isLoadPdf) {
                    return true;
                }
            }
            return false;
        }
    }

}
