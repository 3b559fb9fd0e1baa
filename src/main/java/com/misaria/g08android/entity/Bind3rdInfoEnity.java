/*
 * Declares a type with no members of its own, so an instance holds no data.
 */
package com.misaria.g08android.entity;

public class Bind3rdInfoEnity {
}
