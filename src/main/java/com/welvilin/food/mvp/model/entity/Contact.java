/*
 * Holds one contact as a Serializable record whose public fields start from declared defaults,
 * with a getter and setter pair per field. Gson maps the JSON keys supplier_id, by_name and
 * face_pic onto id, name and header, so the JSON names differ from the Java names. The
 * constructors fill different subsets of fields. The three-, four- and five-argument name/mobile
 * constructors chain through each other, so each adds one field on top of the last. Any field a
 * constructor does not touch keeps its default. For example, id stays 0 and tableId stays null.
 */
package com.welvilin.food.mvp.model.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contact implements Serializable {

    /**
     * Java serialization compares this value when reading a stream back, so changing it makes
     * previously written Contact data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A boxed Long, so it is null unless the full constructor or setTableId sets it; it is
     * separate from the int id.
     */
    private Long tableId;
    /**
     * Gson uses a no-arg constructor when one exists, so any key missing from the JSON leaves its
     * field at the declared default, such as isNew 1, state 1 or mSequence 100.
     */
    public Contact() {

    }


    /**
     * Assigns every field, including tableId, without checks; passing null for a String replaces
     * its "" default with null.
     */
    public Contact(Long tableId, int id, int u_id, String mobile, String name, String header, String remark, int p_sign, int flag, int isRecent, int isNew, String signature, String scopeBusiness, int is_register, long date, String tag, int template_id, boolean mCheckFlag, String mShopName, String mDepartment, String mContentString, int state, String repeat_flag, int mSequence, int mSortKey, String mSortStr) {
        this.tableId = tableId;
        this.id = id;
        this.u_id = u_id;
        this.mobile = mobile;
        this.name = name;
        this.header = header;
        this.remark = remark;
        this.p_sign = p_sign;
        this.flag = flag;
        this.isRecent = isRecent;
        this.isNew = isNew;
        this.signature = signature;
        this.scopeBusiness = scopeBusiness;
        this.is_register = is_register;
        this.date = date;
        this.tag = tag;
        this.template_id = template_id;
        this.mCheckFlag = mCheckFlag;
        this.mShopName = mShopName;
        this.mDepartment = mDepartment;
        this.mContentString = mContentString;
        this.state = state;
        this.repeat_flag = repeat_flag;
        this.mSequence = mSequence;
        this.mSortKey = mSortKey;
        this.mSortStr = mSortStr;
    }

    /**
     * Sets only these three fields; id stays 0, u_id 0 and tableId null.
     */
    public Contact(String name, String mobile, String header) {
        this.mobile = mobile;
        this.name = name;
        this.header = header;
    }

    /**
     * id is not set here, so it stays 0.
     */
    public Contact(String name, String mobile, String header, int u_id) {
        // Runs the three-argument constructor first, then adds u_id on top.
        this(name, mobile, header);
        this.u_id = u_id;
    }

    /**
     * face_pic ends up in header through the chain this(...) to the four- and then three-argument
     * constructors; Contact("A", "138", "p.png", 5, 1) yields header "p.png", u_id 5, is_register
     * 1 and id 0.
     */
    public Contact(String name, String mobile, String face_pic, int u_id,
            int is_register) {
        this(name, mobile, face_pic, u_id);
        this.is_register = is_register;
    }

    /**
     * Only mobile is set; name and header keep "".
     */
    public Contact(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Sets name and mobile; header keeps "".
     */
    public Contact(String name, String mobile) {
        this.mobile = mobile;
        this.name = name;
    }

    /**
     * supplier_id is stored in id and by_name in name, the same fields Gson fills from those JSON
     * keys.
     */
    public Contact(int supplier_id, String by_name, String mobile) {
        this.id = supplier_id;
        this.name = by_name;
        this.mobile = mobile;
    }



    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    /**
     * Gson reads and writes this field under the key "supplier_id", not "id".
     */
    @SerializedName("supplier_id")
    public int id = 0;
    public int u_id = 0;
    public String mobile = "";
    /**
     * Gson uses the key "by_name" for this field.
     */
    @SerializedName("by_name")
    public String name = "";
    /**
     * Gson uses the key "face_pic" for this field; User copies it into its own face_pic.
     */
    @SerializedName("face_pic")
    public String header = "";
    public String remark = "";
    public int p_sign = 0;
    /**
     * Has no initializer, so it starts at the int default 0.
     */
    public int flag;
    public int isRecent = 0;
    /**
     * Starts at 1, unlike the other int flags, which start at 0.
     */
    public int isNew = 1;
    public String signature = "";
    public String scopeBusiness ="";
    public int is_register = 0;
    /**
     * Has no initializer, so it starts at 0L.
     */
    public long date;
    public String tag = "";
    public int template_id = 0;
    public boolean mCheckFlag = false;
    public String mShopName = "";
    public String mDepartment = "";
    public String mContentString = "";
    /**
     * Starts at 1, not 0.
     */
    public int state = 1;
    /**
     * A String flag that starts as "1", not as a number.
     */
    public String repeat_flag = "1";
    /**
     * Starts at 100, while mSortKey starts at 0.
     */
    public int mSequence = 100;
    public int mSortKey = 0;
    public String mSortStr = "";


    public int getId() {
        return this.id;
    }

    /**
     * The parameter name matches the JSON key, but it writes id, the field that key maps to.
     */
    public void setId(int supplier_id) {
        this.id = supplier_id;
    }

    public int getU_id() {
        return this.u_id;
    }

    public void setU_id(int u_id) {
        this.u_id = u_id;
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

    public String getHeader() {
        return this.header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getP_sign() {
        return this.p_sign;
    }

    public void setP_sign(int p_sign) {
        this.p_sign = p_sign;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIsRecent() {
        return this.isRecent;
    }

    public void setIsRecent(int isRecent) {
        this.isRecent = isRecent;
    }

    public int getIsNew() {
        return this.isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getScopeBusiness() {
        return this.scopeBusiness;
    }

    public void setScopeBusiness(String scopeBusiness) {
        this.scopeBusiness = scopeBusiness;
    }

    public int getIs_register() {
        return this.is_register;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTemplate_id() {
        return this.template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    /**
     * The boolean getter uses a get prefix rather than is.
     */
    public boolean getMCheckFlag() {
        return this.mCheckFlag;
    }

    public void setMCheckFlag(boolean mCheckFlag) {
        this.mCheckFlag = mCheckFlag;
    }

    public String getMShopName() {
        return this.mShopName;
    }

    public void setMShopName(String mShopName) {
        this.mShopName = mShopName;
    }

    public String getMDepartment() {
        return this.mDepartment;
    }

    public void setMDepartment(String mDepartment) {
        this.mDepartment = mDepartment;
    }

    public String getMContentString() {
        return this.mContentString;
    }

    public void setMContentString(String mContentString) {
        this.mContentString = mContentString;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRepeat_flag() {
        return this.repeat_flag;
    }

    public void setRepeat_flag(String repeat_flag) {
        this.repeat_flag = repeat_flag;
    }

    public int getMSequence() {
        return this.mSequence;
    }

    public void setMSequence(int mSequence) {
        this.mSequence = mSequence;
    }

    public int getMSortKey() {
        return this.mSortKey;
    }

    public void setMSortKey(int mSortKey) {
        this.mSortKey = mSortKey;
    }

    public String getMSortStr() {
        return this.mSortStr;
    }

    public void setMSortStr(String mSortStr) {
        this.mSortStr = mSortStr;
    }






}
