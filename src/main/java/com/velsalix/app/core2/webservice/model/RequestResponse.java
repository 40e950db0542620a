/*
 * Holds the fields of a form-submission reply; the controllers read only message. Until set,
 * mailSent is false and the other fields are null.
 */
package com.velsalix.app.core2.webservice.model;

public class RequestResponse {
    private boolean mailSent;
    private String into;
    /**
     * captcha is kept as a plain Object, so its shape is whatever gets stored through setCaptcha.
     */
    private Object captcha;
    private String message;
    public boolean isMailSent() {
        return mailSent;
    }

    public void setMailSent(boolean mailSent) {
        this.mailSent = mailSent;
    }


    public String getInto() {
        return into;
    }

    public void setInto(String into) {
        this.into = into;
    }

    public Object getCaptcha() {
        return captcha;
    }

    public void setCaptcha(Object captcha) {
        this.captcha = captcha;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
