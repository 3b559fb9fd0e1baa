package com.misaria.g08android.web;

/** The answer to a page's "token" request: payload is the token, eventId echoes the request's. */
public class PostTokenEntity {
    public String type;
    public String payload;
    public String eventId;
}
