package com.misaria.g08android.web;

/** A page message ("token", "share", "route-push", "close"); share carries the report's page and batch. */
public class WebEntity {
    public String type;
    public String eventId;
    public Payload payload;

    public static class Payload {
        public String page;
        public String batchId;
    }
}
