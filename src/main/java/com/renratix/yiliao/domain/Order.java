/*
 * Holds one shop order: its id, order number, receiver, phone, address, total amount, add time and
 * the ordered Products. Money and time are Strings kept as received, so any arithmetic or date
 * handling must parse them first and cope with null or malformed text.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    private String id;
    private String order_num;
    private String receiver;
    private String phone;
    private String address;
    private String total_money;
    private String addtime;
    /**
     * Null, not empty, when never set, so callers must check before iterating; Product must stay
     * Serializable for an Order to serialize.
     */
    private List<Product> product;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public List<Product> getProduct() {
        return product;
    }

    public void setProduct(List<Product> product) {
        this.product = product;
    }
}
