/*
 * Holds one shop product as flat Strings: id, title, price, reference price, stock, profile,
 * images, purchase number, total amount and num. Nothing here is numeric, so comparisons or sums
 * need parsing and a plan for null or non-numeric values. Each field is null until set.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class Product implements Serializable {
    private String id;
    private String title;
    /**
     * price and reference_price are separate Strings with no link kept between them; setting one
     * never changes the other.
     */
    private String price;
    private String reference_price;
    private String stock;
    private String profile;
    /**
     * A single String, not a list like DynamicObj's photo.
     */
    private String images;
    private String purchase_number;
    private String money_total;
    private String num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReference_price() {
        return reference_price;
    }

    public void setReference_price(String reference_price) {
        this.reference_price = reference_price;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getPurchase_number() {
        return purchase_number;
    }

    public void setPurchase_number(String purchase_number) {
        this.purchase_number = purchase_number;
    }

    public String getMoney_total() {
        return money_total;
    }

    public void setMoney_total(String money_total) {
        this.money_total = money_total;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
