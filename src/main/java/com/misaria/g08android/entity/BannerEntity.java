/*
 * Public fields for one banner: an image, a link URL and a title.
 */
package com.misaria.g08android.entity;

public class BannerEntity {
    public String image;
    public String url;
    public String title;
}
