/*
 * One question-and-answer entry with its id, all as public strings.
 */
package com.misaria.g08android.entity;

public class FAQ {
    public String id;
    public String question;
    public String answer;
}
