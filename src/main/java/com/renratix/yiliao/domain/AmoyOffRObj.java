/*
 * Serializable bean for a post with an author, intro and content, a money string, a photo list,
 * one adopted answer, a list of replies and share data. The adoption and the replies share the
 * type AmoyOfferRewardRevObj, whose equals compares ids.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;
import java.util.List;

public class AmoyOffRObj implements Serializable {
    private String id;
    /**
     * Stored apart from author, whose own uid may differ; no link is enforced.
     */
    private String uid;
    private AmoyUser author;
    private String introduction;
    private String content;
    private String money;
    private String addtime;
    private String state;
    private String collect_state;
    private List<String> photo;
    /**
     * The same type as the replay entries, so replay.contains(adoption) matches by id even when it
     * is a different object.
     */
    private AmoyOfferRewardRevObj adoption;
    private List<AmoyOfferRewardRevObj> replay;
    private ShareObj share;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public AmoyUser getAuthor() {
        return author;
    }

    public void setAuthor(AmoyUser author) {
        this.author = author;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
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

    public AmoyOfferRewardRevObj getAdoption() {
        return adoption;
    }

    public void setAdoption(AmoyOfferRewardRevObj adoption) {
        this.adoption = adoption;
    }

    public List<AmoyOfferRewardRevObj> getReplay() {
        return replay;
    }

    public void setReplay(List<AmoyOfferRewardRevObj> replay) {
        this.replay = replay;
    }

    public ShareObj getShare() {
        return share;
    }

    public void setShare(ShareObj share) {
        this.share = share;
    }
}
