/*
 * Serializable bean with a user's uid, nickname and photo string.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class AmoyUser implements Serializable {
    private String uid;
    private String nickname;
    private String photo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
