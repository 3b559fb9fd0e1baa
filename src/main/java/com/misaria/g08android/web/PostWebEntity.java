package com.misaria.g08android.web;

/** A message for the page's postMessage: data and the target origin. */
public class PostWebEntity {
    public String origin;
    public PostTokenEntity data;
}
