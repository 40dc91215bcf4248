/*
 * Holds one feed post as fastjson reads it: the author's uid and profile, text, photo paths,
 * times, and the lists of users who praised it and of comments. Each property is a plain getter
 * and setter pair, with two exceptions: the praise and comment lists are kept non-null, and the
 * showNotify flag is bound to its JSON key by annotation. The class is Serializable, so UserInfo
 * and DynaComment must be serializable too for a whole post to pass through Java serialization.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicObj implements Serializable {
    private String id;
    private String type;
    private String uid;
    private UserInfo userinfo;
    private String content;
    /**
     * photo, thumbnailPath and comPhotoPath have no initializer and no null guard, so each reads
     * as null when the JSON lacked it.
     */
    private List<String> photo;
    private Map<String, String> thumbnailPath;
    private Map<String, String> comPhotoPath;
    private String addtime;
    private String show_time;
    private String iszambia;
    /**
     * Starts as an empty list so getPraise never needs a null check, and setPraise keeps that
     * rule; the comment list below follows the same pattern.
     */
    private List<UserInfo> praise = new ArrayList<UserInfo>();
    private List<DynaComment> comment = new ArrayList<DynaComment>();
    private boolean showNotify;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getShow_time() {
        return show_time;
    }

    public void setShow_time(String show_time) {
        this.show_time = show_time;
    }

    public String getIszambia() {
        return iszambia;
    }

    public void setIszambia(String iszambia) {
        this.iszambia = iszambia;
    }

    public List<UserInfo> getPraise() {
        return praise;
    }

    public void setPraise(List<UserInfo> praise) {
        // A null argument is swapped for a fresh empty list, so a JSON null cannot break the
        // non-null rule.
        this.praise = praise == null ? new ArrayList<UserInfo>() : praise;
    }

    public List<DynaComment> getComment() {
        return comment;
    }

    public void setComment(List<DynaComment> comment) {
        this.comment = comment == null ? new ArrayList<DynaComment>() : comment;
    }

    public boolean isShowNotify() {
        return showNotify;
    }

    @JSONField(name = "showNotify")
    public void setIsShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }
}
