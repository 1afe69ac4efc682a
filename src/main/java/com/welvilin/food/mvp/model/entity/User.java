/*
 * Holds the user's profile as a Serializable record with public fields and a getter/setter pair
 * per field. It can be built empty, from every field, or from a Contact. The Contact form copies
 * only name, mobile, id, picture and registration state. The shop and department name getters turn
 * both null and the literal text "null" into "". The other getters return the stored value as it
 * is.
 */
package com.welvilin.food.mvp.model.entity;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * A boxed Long, so it is null unless a constructor or setTableId sets it.
	 */
	public Long tableId;

	/**
	 * Java serialization checks this value on read, so changing it breaks reading previously
	 * stored User data.
	 */
	private static final long serialVersionUID = 1L;

	public String name;
	public String mobile;
	public String face_pic;
	public String last_login;
	public String role_type;
	public int role;
	public int shop_id;
	public String shop_name;
	public String is_register;// 0-否 1-是
    public int depart_id;
    public String depart_name;
	public String power;
	public int id;
	public String alias;
	public boolean is_need_push;
	public String is_binding_shop;


	//联系人转化
	public User(Contact contact) {
		// Copies five fields; everything else stays null or 0, including shop and role data.
		name = contact.name;
		mobile = contact.mobile;
		id = contact.id;
		// The Contact stores the picture in header, so it is read from there.
		face_pic = contact.header;
		// Converts the int to text, so Contact.is_register 1 becomes "1".
		is_register = contact.is_register+"";
	}

	public User() {

	}

	/**
	 * The parameter order differs from the field order (mobile comes before name, and id near the
	 * end), so callers must follow this signature.
	 */
	public User(Long tableId, String mobile, String name, String face_pic, String
			last_login, String role_type, int role, int shop_id, String shop_name, int depart_id, String
			depart_name, String is_register, String power, String alias, int id, String is_binding_shop,
				boolean is_need_push) {
		this.tableId = tableId;
		this.mobile = mobile;
		this.name = name;
		this.face_pic = face_pic;
		this.last_login = last_login;
		this.role_type = role_type;
		this.role = role;
		this.shop_id = shop_id;
		this.shop_name = shop_name;
		this.depart_id = depart_id;
		this.depart_name = depart_name;
		this.is_register = is_register;
		this.power = power;
		this.alias = alias;
		this.id = id;
		this.is_binding_shop = is_binding_shop;
		this.is_need_push = is_need_push;
	}

	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace_pic() {
		return this.face_pic;
	}

	public void setFace_pic(String face_pic) {
		this.face_pic = face_pic;
	}

	public String getLast_login() {
		return this.last_login;
	}

	public void setLast_login(String last_login) {
		this.last_login = last_login;
	}

	public String getRole_type() {
		return this.role_type;
	}

	public void setRole_type(String role_type) {
		this.role_type = role_type;
	}

	public int getRole() {
		return this.role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getShop_id() {
		return this.shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
	    // Returns "" for both null and the text "null", e.g. a stored "null" reads back as ""; the
	    // setter stores values unchanged, so the field itself can still be null.
	    if (shop_name==null || shop_name.equals("null")) return "";
		return this.shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public int getDepart_id() {
		return this.depart_id;
	}

	public void setDepart_id(int depart_id) {
		this.depart_id = depart_id;
	}

	public String getDepart_name() {
	    // Same rule as getShop_name: null or "null" read as "".
	    if (depart_name==null || depart_name.equals("null")) return "";
		return this.depart_name;
	}

	public void setDepart_name(String depart_name) {
		this.depart_name = depart_name;
	}

	public String getIs_register() {
		return this.is_register;
	}

	public void setIs_register(String is_register) {
		this.is_register = is_register;
	}

	public String getPower() {
		return this.power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIs_binding_shop() {
		return this.is_binding_shop;
	}

	public void setIs_binding_shop(String is_binding_shop) {
		this.is_binding_shop = is_binding_shop;
	}

	/**
	 * The boolean getter uses a get prefix rather than is.
	 */
	public boolean getIs_need_push() {
		return this.is_need_push;
	}

	public void setIs_need_push(boolean is_need_push) {
		this.is_need_push = is_need_push;
	}
}
