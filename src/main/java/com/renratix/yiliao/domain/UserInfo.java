/*
 * Holds a full user profile: ids (uid, imid, systemid), names, HeadImg, background, personal
 * details, location, signature, activity and authentication fields, illness types and photos. Each
 * property is a String or a list filled by plain setters with no checks. isEmpty tests uid and
 * FromSquar tests systemid, so a profile can carry a uid yet still count as partial. ChatActivity
 * reads the stored profile's nickname and HeadImg to build the sender card for blood sugar
 * messages.
 */
package com.renratix.yiliao.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    private String uid;
    private String imid;
    private String systemid;
    private String nickname;
    private String remark;
    /**
     * A HeadImg object, unlike the plain String headimg used by WalletUser and InviteMessage.
     */
    private HeadImg headImg;
    private String background_img;
    private String sex;
    /**
     * age and brithday are separate Strings with nothing keeping them in step, and neither is
     * parsed here.
     */
    private String age;
    private String brithday;
    private String province;
    private String city;
    private String area;
    private String signature;
    private String active_index;
    private String zambia;
    private String identity;
    private String is_authenticate;
    /**
     * ill and photo have no initializer, so each is null when the JSON omitted it; each IllType
     * entry carries its own checked flag.
     */
    private List<IllType> ill;
    private List<String> photo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public HeadImg getHeadImg() {
        return headImg;
    }

    public void setHeadImg(HeadImg headImg) {
        this.headImg = headImg;
    }

    public String getBackground_img() {
        return background_img;
    }

    public void setBackground_img(String background_img) {
        this.background_img = background_img;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBrithday() {
        return brithday;
    }

    public void setBrithday(String brithday) {
        this.brithday = brithday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getActive_index() {
        return active_index;
    }

    public void setActive_index(String active_index) {
        this.active_index = active_index;
    }

    public String getZambia() {
        return zambia;
    }

    public void setZambia(String zambia) {
        this.zambia = zambia;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIs_authenticate() {
        return is_authenticate;
    }

    public void setIs_authenticate(String is_authenticate) {
        this.is_authenticate = is_authenticate;
    }

    public List<IllType> getIll() {
        return ill;
    }

    public void setIll(List<IllType> ill) {
        this.ill = ill;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }

    /** True when uid is null or empty. */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // Example: uid "" gives true even when systemid is set, so isEmpty and FromSquar can
        // disagree.
        return uid == null || uid.length() == 0;
    }

    /**
     * True for a partial profile, as the square and feed lists carry it (uid, names and avatar
     * only): it has no systemid, which every full profile from the user endpoint has.
     */
    public boolean FromSquar() {
        // Example: systemid null or "" gives true, and "7" gives false. The method name starts
        // with neither get nor is, so fastjson does not treat it as a bean property, and it needs
        // no serialize=false flag.
        return systemid == null || systemid.length() == 0;
    }
}
