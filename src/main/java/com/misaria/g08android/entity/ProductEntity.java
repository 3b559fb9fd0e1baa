/*
 * A product's id, name and thumbnail URL as public snake_case fields.
 */
package com.misaria.g08android.entity;

public class ProductEntity {
    public String product_id;
    public String name;
    public String thumbnail_url;
}
