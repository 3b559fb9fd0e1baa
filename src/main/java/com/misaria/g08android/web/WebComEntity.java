package com.misaria.g08android.web;

/** A message posted by the page through nativeApp.postMessage, read for its type only. */
public class WebComEntity {
    public String type;
}
