/*
 * Supplies the fixed hidden form fields that each form submission posts ahead of its user fields.
 * The two methods differ only in the form id, unit tag and nonce values; the locale, version and
 * ajax flag are the same in both. Each call writes its values into the instance fields and then
 * appends six name/value pairs to the caller's list, so the fields keep the values of the last
 * call.
 */
package com.velsalix.app.core2.webservice.model;

import com.velsalix.app.avm.webservice.json.model.request.Request;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseRequest extends Request {


    private String _wpcf7_version;
    private String locale;
    private String _wpcf7;
    private String _wpcf7_unit_tag;
    private String _wpnonce;
    /**
     * The only field with an initial value; both methods post it as is.
     */
    private String _wpcf7_is_ajax_call = "1";

    /**
     * Appends in a fixed order: form id, version, locale, unit tag, nonce, ajax flag. The caller's
     * list is changed in place, so it must be mutable.
     */
    protected void addDefaultParametersForContactUs(List<NameValuePair> parameters) {
        _wpcf7_version = "4.1.2";
        locale = "en_US";
        _wpcf7 = "4";
        _wpcf7_unit_tag = "wpcf7-f4-p14-o1";
        _wpnonce = "3066497e04";

        parameters.add(new BasicNameValuePair("_wpcf7", _wpcf7));
        parameters.add(new BasicNameValuePair("_wpcf7_version", _wpcf7_version));
        // The locale field is posted under the _wpcf7_locale key, not under its own name.
        parameters.add(new BasicNameValuePair("_wpcf7_locale", locale));
        parameters.add(new BasicNameValuePair("_wpcf7_unit_tag", _wpcf7_unit_tag));
        parameters.add(new BasicNameValuePair("_wpnonce", _wpnonce));
        parameters.add(new BasicNameValuePair("_wpcf7_is_ajax_call", _wpcf7_is_ajax_call));
    }

    protected void addDefaultParametersForRequestSong(List<NameValuePair> parameters) {
        _wpcf7_version = "4.1.2";
        locale = "en_US";
        _wpcf7 = "2334";
        _wpcf7_unit_tag = "wpcf7-f2334-p2216-o1";
        _wpnonce = "653f54a454";

        parameters.add(new BasicNameValuePair("_wpcf7", _wpcf7));
        parameters.add(new BasicNameValuePair("_wpcf7_version", _wpcf7_version));
        parameters.add(new BasicNameValuePair("_wpcf7_locale", locale));
        parameters.add(new BasicNameValuePair("_wpcf7_unit_tag", _wpcf7_unit_tag));
        parameters.add(new BasicNameValuePair("_wpnonce", _wpnonce));
        parameters.add(new BasicNameValuePair("_wpcf7_is_ajax_call", _wpcf7_is_ajax_call));
    }
}
