package com.garrelin.android.models;

/**
 * A dish on a chef's menu. Price and quantity (the stock left) are integer strings and the chef id
 * a numeric string, as the backend sends them.
 */
public class Item {

    private String id;
    private String chefId;
    private String name;
    private String description;
    private String price;
    private String quantity;
    private String imageUrl;
    private Chef chef;

    public Item(String id, String chefId, String name, String description, String price, String quantity, String imageUrl) {
        this.id = id;
        this.chefId = chefId;
        this.name = name;
        this.description = description;
        this.price = price;
        this.quantity = quantity;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getChefId() {
        return chefId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Chef getChef() {
        return chef;
    }

    public void setChef(Chef chef) {
        this.chef = chef;
    }
}
