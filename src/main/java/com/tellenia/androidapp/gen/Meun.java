/*
 * Database form of a menu row: it holds the same values as MeunBean plus a Long id, which MeunDao
 * uses as the table key. The id stays null until the row is inserted, when
 * MeunDao.updateKeyAfterInsert writes the new row id back. The setters let MeunDao.readEntity
 * refill an existing object from a cursor.
 */
package com.tellenia.androidapp.gen;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Meun {
    /**
     * autoincrement keeps SQLite from reusing the id of a deleted row.
     */
    @Id(autoincrement = true)
    private Long id;
    private String address;
    private String code;
    private String imgurl;
    private String name;
    private String node;
    private String parentNode;
    /**
     * A primitive, so it is never null; it is stored as 1 or 0 in a NOT NULL column.
     */
    private boolean end;
    private String isBack;

    /**
     * The arguments follow the column order 0 to 8 that MeunDao.readEntity reads.
     */
    public Meun(Long id, String address, String code, String imgurl, String name,
            String node, String parentNode, boolean end, String isBack) {
        this.id = id;
        this.address = address;
        this.code = code;
        this.imgurl = imgurl;
        this.name = name;
        this.node = node;
        this.parentNode = parentNode;
        this.end = end;
        this.isBack = isBack;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgurl() {
        return this.imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNode() {
        return this.node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getParentNode() {
        return this.parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * Named getEnd rather than isEnd as in MeunBean, and MeunDao calls it by this name.
     */
    public boolean getEnd() {
        return this.end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public String getIsBack() {
        return this.isBack;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }
}
