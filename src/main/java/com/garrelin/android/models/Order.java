/*
 * Holds one cart line as a mutable bean. It is Serializable, so a line can be written into a
 * Bundle or Intent extra. Unlike Item's strings, price and quantity are ints here, and every field
 * keeps its default (null or 0) until its setter is called.
 */
package com.garrelin.android.models;

import java.io.Serializable;

/**
 * One dish in the cart: how many of it, at what unit price, from which chef.
 */
public class Order implements Serializable {

    private String itemId;
    private String chefId;
    private String name;
    private int price;
    private int quantity;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getChefId() {
        return chefId;
    }

    public void setChefId(String chefId) {
        this.chefId = chefId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
