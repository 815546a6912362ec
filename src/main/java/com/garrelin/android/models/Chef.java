/*
 * Holds one chef as parsed from the chefs reply: name, description, image string, speciality names
 * and dishes. The constructor sets every field, and only getters read them back.
 */
package com.garrelin.android.models;

import java.util.List;

/**
 * A home chef near the user, with the dishes they cook today.
 */
public class Chef {

    private String name;
    private String description;
    private String image;
    private List<String> speciality;
    private List<Item> items;

    /**
     * Keeps the given lists themselves rather than copies, so later changes the caller makes to
     * them show through getSpeciality and getItems.
     */
    public Chef(String name, String description, String image, List<String> speciality, List<Item> items) {
        this.name = name;
        this.description = description;
        this.image = image;
        this.speciality = speciality;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public List<String> getSpeciality() {
        return speciality;
    }

    public List<Item> getItems() {
        return items;
    }
}
