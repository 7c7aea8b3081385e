/*
 * Holds one comment's fields for Gson to fill and for callers to read or set. Every field is
 * marked @Expose, so even a Gson that excludes fields without the annotation reads and writes all
 * nine. With Gson's default naming the field names are the JSON keys, which is why version_name
 * and its accessors keep the underscore. Serializable lets the whole object be written with Java
 * serialization, for example into a Bundle.
 */
package com.dralatro.yu.feekbackandcomment.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One comment as the server sends it (Comment/comments/dream, "list") and as the comment tables
 * store it. created is the epoch time in seconds, as text.
 */
public class CommentDetailBean implements Serializable {
    @Expose
    int id;
    @Expose
    String uid;
    @Expose
    String content;
    @Expose
    String created;
    @Expose
    String mc;
    @Expose
    String version;
    @Expose
    String realname;
    @Expose
    String avatar;
    @Expose
    String version_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    @Override
    public String toString() {
        // Lists only id, uid, content and created; mc, version, realname, avatar and version_name
        // are left out.
        return "CommentDetailBean{id=" + id + ", uid=" + uid + ", content=" + content + ", created=" + created + "}";
    }
}
