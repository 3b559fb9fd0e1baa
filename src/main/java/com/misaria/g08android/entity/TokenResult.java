/*
 * Plain holder of a token, two user ids and an isNeedPhone flag.
 */
package com.misaria.g08android.entity;

public class TokenResult {
    public String token;
    public String userId;
    public String tpuid;
    public boolean isNeedPhone;
}
