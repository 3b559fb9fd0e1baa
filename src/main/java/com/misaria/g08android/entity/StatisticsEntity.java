/*
 * Plain holder of two ints: a count and a number of seconds.
 */
package com.misaria.g08android.entity;

public class StatisticsEntity {
    public int count;
    public int seconds;
}
