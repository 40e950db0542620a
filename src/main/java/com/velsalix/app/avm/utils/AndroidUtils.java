/*
 * Static helpers that hand work to other apps through Intents: web pages, phone calls, map routes,
 * PDF viewing, SMS and email. They also colour or underline TextView text. Failures are shown
 * either as a dialog through the given DialogManager or as a Toast.
 */
package com.velsalix.app.avm.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.velsalix.R;
import com.velsalix.app.avm.dialogues.constructor.MessageConstructor;
import com.velsalix.app.avm.dialogues.director.DialogManager;
import com.velsalix.app.avm.utils.location.LocationProvider;
import com.velsalix.app.avm.views.TextView;

import java.io.File;

public class AndroidUtils {

    private AndroidUtils() {}

    public static void openWebsite(FragmentActivity activity, DialogManager dialogManager, String urlString) {
        Log.d("ClassicHits123 mp3_audi", "AndroidUtils openWebsite url: " + urlString);
        if ((urlString == null) || (urlString.equals(""))) {
            return;
        }

        try {

            if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
                urlString = String.format("http://%s", urlString);
            }

            Log.d("ClassicHits123 mp3_audi", "AndroidUtils openWebsite url__2: " + urlString);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
        } catch (final Exception e) {
            Log.d("ClassicHits123 mp3_audi", "AndroidUtils openWebsite Exception: " + e.getMessage());

            e.printStackTrace();

            dialogManager.showDialog(new MessageConstructor(activity.getString(R.string.msg_error),
                                                            activity.getString(R.string.msg_sorry_header),
                                                            new String[]{activity.getString(android.R.string.ok)},
                                                            activity));
        }
    }

    /**
     * Colours only the first match. For "Call now" with "now" the span covers 5 to 8. If
     * textForColor is absent, indexOf returns -1 and setSpan throws.
     */
    public static void setTextColor(TextView textView, String wholeText, String textForColor, int color) {
        Spannable sb = new SpannableString(wholeText);
        sb.setSpan(new ForegroundColorSpan(color), wholeText.indexOf(textForColor), wholeText.indexOf(textForColor) + textForColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sb);
    }

    public static void setLineForTextView(TextView textView) {
        SpannableString spannableString = new SpannableString(textView.getText());
        // The underline covers the whole current text; any earlier spans are kept because
        // SpannableString copies them.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        textView.setText(spannableString);
    }

    /**
     * A mutable holder for the email fields, where each setter returns this so calls can be
     * chained. In sendEmail, sender goes into EXTRA_EMAIL and header becomes the chooser title.
     */
    public static class EmailSettings {

        private String title;
        private String message;
        private String header;
        private String sender;

        public EmailSettings(String title, String message, String header, String sender) {
            this.title      = title;
            this.message    = message;
            this.header     = header;
            this.sender    = sender;
        }

        public EmailSettings() {}

        public String getSender() {
            return sender;
        }

        public EmailSettings setSender(String sender) {
            this.sender = sender;

            return this;
        }

        public String getTitle() {
            return title;
        }

        public EmailSettings setTitle(String title) {
            this.title = title;

            return this;
        }

        public String getMessage() {
            return message;
        }

        public EmailSettings setMessage(String message) {
            this.message = message;

            return this;
        }

        public String getHeader() {
            return header;
        }

        public EmailSettings setHeader(String header) {
            this.header = header;

            return this;
        }
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer. A missing handler or a
     * denied permission both end in the catch block and show the "device does not support phone
     * call" dialog.
     */
    public static void callToPhone(FragmentActivity activity, DialogManager dialogManager, String phoneNumber) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", phoneNumber))));
        } catch (Exception e) {
            e.printStackTrace();
            dialogManager.showDialog(new MessageConstructor(activity.getString(R.string.msg_device_does_not_support_phone_call),
                                                            activity.getString(R.string.msg_sorry_header),
                                                            new String[]{activity.getString(android.R.string.ok)},
                                                            activity));
        }
    }

    /**
     * Initialises LocationProvider and then reads its current location. With no location it shows
     * the location-services error. Otherwise it builds a maps URL from saddr (here) to daddr
     * (target). The URL is opened through openWebsite, so its error dialog covers launch failures.
     * The %s format of a double uses Double.toString, so the decimal point does not depend on
     * locale.
     */
    public static void showRoute(FragmentActivity activity, DialogManager dialogManager, LatLng latLng) {
        LocationProvider.init();
        Location location = LocationProvider.getInstance().getLocation();

        if (location != null) {
            openWebsite(activity, dialogManager, String.format(  "https://maps.google.ru/maps?saddr=%s,%s&daddr=%s,%s",
                                                                location.getLatitude(), location.getLongitude(),
                                                                latLng.latitude, latLng.longitude));
        } else {
            dialogManager.showDialog(new MessageConstructor(activity.getString(R.string.msg_error_location_services),
                                                            new String[]{activity.getString(android.R.string.ok)},
                                                            activity));
        }

    }

    public static void openPDFWeb(String document, Context context) {

        Intent intent= new Intent(Intent.ACTION_VIEW);
        // The document address is URL-encoded into the viewer's url query parameter. No exception
        // is caught here, so a missing browser propagates to the caller.
        intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url="+Uri.encode(document)), "text/html");
        context.startActivity(intent);

    }

    public static void openPDFStorage(String document, Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setDataAndType(Uri.fromFile(new File(document)), "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it. Any
            // failure, not only a missing reader, shows the same Toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        }
        catch (Exception e) {
            Toast.makeText(context,"Pdf reader not found", Toast.LENGTH_LONG).show();
        }

    }

    public static void createSms(Context context, String message) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body",message);
        // The SMS body travels in the sms_body extra with the MMS-SMS MIME type. Nothing is
        // caught, so launch failures reach the caller.
        intent.setType("vnd.android-dir/mms-sms");
        context.startActivity(intent);

    }

    public static void sendEmail(Context context, EmailSettings emailSettings) {

        final Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Utils.validString(emailSettings.getSender())});
        intent.putExtra(Intent.EXTRA_TEXT, Utils.validString(emailSettings.getMessage()));
        intent.putExtra(Intent.EXTRA_SUBJECT, Utils.validString(emailSettings.getTitle()));

        try {
            // The header is passed to the chooser as-is, while the other fields go through
            // Utils.validString. ActivityNotFoundException is the only exception turned into a
            // Toast.
            context.startActivity(Intent.createChooser(intent, emailSettings.getHeader()));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

}
