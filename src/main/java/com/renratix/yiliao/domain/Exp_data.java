/*
 * Carries one entry with an id, a photo, the author's photo and nickname, and an info text, all
 * plain Strings filled by setters. Nothing is defaulted or checked, so each property is null until
 * set, and the class is Serializable so it can pass through Java serialization as is.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class Exp_data implements Serializable {
    private String id;
    private String photo;
    private String author_photo;
    private String author_nickname;
    private String info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAuthor_photo() {
        return author_photo;
    }

    public void setAuthor_photo(String author_photo) {
        this.author_photo = author_photo;
    }

    public String getAuthor_nickname() {
        return author_nickname;
    }

    public void setAuthor_nickname(String author_nickname) {
        this.author_nickname = author_nickname;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
