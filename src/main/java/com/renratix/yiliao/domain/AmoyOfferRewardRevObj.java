/*
 * Serializable bean for an answer with an author, a time string, text and image strings. Identity
 * is by id alone, so lists and hash-based collections treat two objects with the same id as one
 * answer.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;
import java.util.List;

public class AmoyOfferRewardRevObj implements Serializable {
    private String id;
    private AmoyUser author;
    private String addtime;
    private String content;
    private List<String> images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AmoyUser getAuthor() {
        return author;
    }

    public void setAuthor(AmoyUser author) {
        this.author = author;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /** Answers are the same answer when their ids match (lists drop repeats with contains). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AmoyOfferRewardRevObj)) return false;
        String oid = ((AmoyOfferRewardRevObj) o).id;
        // A null id equals only the very same instance. Two objects with id "7" are equal even if
        // their content differs.
        return id != null && id.equals(oid);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: null ids hash to 0. Changing id after the object is in a hash
        // set would make it unreachable there.
        return id == null ? 0 : id.hashCode();
    }
}
