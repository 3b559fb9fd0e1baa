/*
 * Keeps a health archive in private fields with getter and setter pairs; the snake_case names
 * carry over into the accessor names, as in getBirth_date and getBody_fat.
 */
package com.misaria.g08android.entity;

import java.util.ArrayList;

/** The user's health archive (jiankang/v1/archive/user/{id}/). */
public class JianKangEntity {
    private String gender;
    private String birth_date;
    /**
     * Height, weight and body fat are stored as strings, so any number parsing or unit handling is
     * left to the code that reads them.
     */
    private String height;
    private String weight;
    private String body_fat;
    private String blood_group;
    /**
     * Typed as ArrayList rather than List, so the setter needs an ArrayList; getDiseases returns
     * the held list itself, so changing it changes this entity.
     */
    private ArrayList<String> diseases;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBody_fat() {
        return body_fat;
    }

    public void setBody_fat(String body_fat) {
        this.body_fat = body_fat;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public void setBlood_group(String blood_group) {
        this.blood_group = blood_group;
    }

    public ArrayList<String> getDiseases() {
        return diseases;
    }

    public void setDiseases(ArrayList<String> diseases) {
        this.diseases = diseases;
    }
}
