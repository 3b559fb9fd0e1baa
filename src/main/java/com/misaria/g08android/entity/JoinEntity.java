/*
 * An id and a name as public string fields.
 */
package com.misaria.g08android.entity;

public class JoinEntity {
    public String id;
    public String name;
}
