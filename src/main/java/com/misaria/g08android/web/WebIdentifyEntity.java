package com.misaria.g08android.web;

/** An "identify" message of the page: payload is "yes" or "no" (the user's feedback). */
public class WebIdentifyEntity {
    public String type;
    public String payload;
}
