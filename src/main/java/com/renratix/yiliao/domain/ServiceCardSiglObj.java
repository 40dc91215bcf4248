/*
 * Holds one service card: its id, title, price, time type, QR code text and the issuing Mechanism,
 * whose only property is a name. All values are Strings set through plain accessors.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ServiceCardSiglObj implements Serializable {
    private String server_card_id;
    private String title;
    private String price;
    private String time_type;
    /**
     * Pins the JSON key to exactly QR_code, instead of the name fastjson would derive from the
     * getQR_code and setQR_code accessors.
     */
    @JSONField(name = "QR_code")
    private String QR_code;
    /**
     * Null when the JSON has no mechanism object, so getMechanism().getName() needs a null check.
     */
    private Mechanism mechanism;

    /** The institution that issues the card. */
    public static class Mechanism implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public String getServer_card_id() {
        return server_card_id;
    }

    public void setServer_card_id(String server_card_id) {
        this.server_card_id = server_card_id;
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

    public String getTime_type() {
        return time_type;
    }

    public void setTime_type(String time_type) {
        this.time_type = time_type;
    }

    public String getQR_code() {
        return QR_code;
    }

    public void setQR_code(String QR_code) {
        this.QR_code = QR_code;
    }

    public Mechanism getMechanism() {
        return mechanism;
    }

    public void setMechanism(Mechanism mechanism) {
        this.mechanism = mechanism;
    }
}
