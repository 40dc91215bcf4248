/*
 * Serializable bean for one item of the Amoy data. It holds ids and type, author details as both a
 * uid string and an AmoyUser, several text fields, and number, money and time as unparsed strings.
 * It also holds a photo list, two string maps, share data, nested AmoyDocRevObj and
 * AmoyOfferRewardObj lists, and a readed flag. Apart from the JSON name pinned on the readed
 * setter, everything is plain storage with no checks.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AmoyNewObj implements Serializable {
    private String id;
    private String exp_id;
    private String type;
    /**
     * uid and user.uid are stored separately; nothing here keeps them in step.
     */
    private String uid;
    private String author;
    private AmoyUser user;
    private String original;
    private String reprint;
    private String profile;
    private String content;
    /**
     * Kept as strings, so code that needs arithmetic must parse them and handle null or
     * non-numeric text.
     */
    private String number;
    private String money;
    private String time;
    private String state;
    private String collect_state;
    private List<String> photo;
    /**
     * Two string-to-string maps held apart from photo; this class neither fills them nor puts any
     * rule on their keys.
     */
    private Map<String, String> thumbnailPath;
    private Map<String, String> comPhotoPath;
    private ShareObj share;
    private List<AmoyDocRevObj> documents;
    private List<AmoyOfferRewardObj> award;
    /**
     * A primitive, so it reads false until it is set.
     */
    private boolean readed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExp_id() {
        return exp_id;
    }

    public void setExp_id(String exp_id) {
        this.exp_id = exp_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public AmoyUser getUser() {
        return user;
    }

    public void setUser(AmoyUser user) {
        this.user = user;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getReprint() {
        return reprint;
    }

    public void setReprint(String reprint) {
        this.reprint = reprint;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCollect_state() {
        return collect_state;
    }

    public void setCollect_state(String collect_state) {
        this.collect_state = collect_state;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }

    public Map<String, String> getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(Map<String, String> thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public Map<String, String> getComPhotoPath() {
        return comPhotoPath;
    }

    public void setComPhotoPath(Map<String, String> comPhotoPath) {
        this.comPhotoPath = comPhotoPath;
    }

    public ShareObj getShare() {
        return share;
    }

    public void setShare(ShareObj share) {
        this.share = share;
    }

    public List<AmoyDocRevObj> getDocuments() {
        return documents;
    }

    public void setDocuments(List<AmoyDocRevObj> documents) {
        this.documents = documents;
    }

    public List<AmoyOfferRewardObj> getAward() {
        return award;
    }

    public void setAward(List<AmoyOfferRewardObj> award) {
        this.award = award;
    }

    public boolean isReaded() {
        return readed;
    }

    /**
     * The getter is named isReaded but the setter setIsReaded, so bean naming would give the
     * setter the property isReaded. The annotation pins the setter to the JSON key "readed",
     * matching the getter.
     */
    @JSONField(name = "readed")
    public void setIsReaded(boolean readed) {
        this.readed = readed;
    }
}
