/*
 * Unit record with a bean getter and setter for each field. The no-argument constructor leaves
 * every field at its default: tableId null, id 0 and the strings null. Unit(String) sets only
 * item_name.
 */
package com.welvilin.food.app.http.business.library;

import java.io.Serializable;

public class Unit implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * tableId is a boxed Long kept separate from the int id, so it can be null until it is set,
     * while id defaults to 0.
     */
    private Long tableId;

    private int id;
    private String code_item;
    private String item_no;
    private String item_name;
    private String level;
    private String father_id;
    private String is_inuse;

    public Unit(String unit) {
        item_name = unit;
    }

    public Unit() {
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode_item() {
        return code_item;
    }

    public void setCode_item(String code_item) {
        this.code_item = code_item;
    }

    public String getItem_no() {
        return item_no;
    }

    public void setItem_no(String item_no) {
        this.item_no = item_no;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getFather_id() {
        return father_id;
    }

    public void setFather_id(String father_id) {
        this.father_id = father_id;
    }

    public String getIs_inuse() {
        return is_inuse;
    }

    public void setIs_inuse(String is_inuse) {
        this.is_inuse = is_inuse;
    }
}
