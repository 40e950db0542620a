/*
 * Base request body whose Gson-serialized fields hold the device ID and the default locale's
 * country, both captured when an instance is constructed.
 */
package com.velsalix.app.avm.webservice.json.model.request;

import com.google.gson.annotations.SerializedName;
import com.velsalix.app.avm.core.AVMApplication;

import java.util.Locale;

public class Request {

    @SerializedName("udid")
    private String udId = AVMApplication.getInstance().getDeviceID();

    @SerializedName("user_country")
    private String userCountry = Locale.getDefault().getCountry();

    public String getUdId() {
        return udId;
    }

}
