/*
 * Models one loan order, either received from the server or built locally, with header fields for
 * the requester, supplier, shop, auditor and status, a products JSON string, and the parsed detail
 * and logs lists. initDetail turns products, a JSON list of Loan.DemoArrayBean, into Product
 * entries. Each Product holds its foods either directly or as loan_data JSON that is parsed on the
 * first getFoods call. getContent and the Product text methods render those foods for display and
 * sharing, and shareFlag picks whose mobile to compare by whether an auditor is set.
 */
package com.welvilin.food.app.http.business.loan;

import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class Order implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson builds Order through its no-argument constructor, so fields missing from the JSON keep
     * these initial values instead of null.
     */
    public String supplier_name = "";
    public String supplier_mobile = "";
    public int status = 0;
    public int show_color = 1;
    /**
     * JSON text of a Loan.DemoArrayBean list; Loan(Order) reuses it as demo_array, and initDetail
     * parses it into detail.
     */
    public String products = "";
    public int u_id = 0;
    public String demo_name = "";
    public String loan_id = "";

    public Long tableId;//数据库id
    public String show_order_id;
    public int demo_id;
    public int supplier_id;//供货商id 注册用户有注册id 未注册用户只有供货商名称，电话
    public String c_user_name;
    public String c_user_mobile;
    public int supplier_is_register;
    public String shop_name;
    public int shop_id;
    public String create_at;
    public String remark;
    public String pact_number;
    public String aduitor_name;
    public String aduitor_mobile;
    public int aduitor_id;

    /**
     * Set either from the response JSON or by initDetail; getContent reads it, so it must be set
     * before that call.
     */
    public ArrayList<Order.Product> detail;

    public ArrayList<Order.Log> logs;

    public static class Product implements Serializable{
        private static final long serialVersionUID = 1L;

        public int product_id;
        public String product_name;
        /**
         * JSON text of a Food list, parsed by getFoods only while mFoods is still null.
         */
        public String loan_data;
        public String loan_id;
        public ArrayList<Product.Food> mFoods;

        public Product() {
        }

        /**
         * Sets loan_data to "" and builds mFoods directly, so getFoods returns these converted
         * lines without parsing anything.
         */
        public Product(Loan.DemoArrayBean bean) {
            product_id = bean.getType_id();
            product_name = bean.getType_name();
            loan_data = "";
            ArrayList<Food> list = new ArrayList<>();
            for(Loan.DemoArrayBean.DetailBean detailBean:bean.getDetail()){
                list.add(new Food(detailBean));
            }
            mFoods = list;
        }

        /**
         * Lazily fills and caches mFoods: an empty loan_data gives an empty list, otherwise Gson
         * parses it once. Later calls return the same list even if loan_data changes.
         */
        public ArrayList<Food> getFoods() {
            if(mFoods ==null) {
                if (CommonUtil.isEmpty(loan_data)) {

                    mFoods = new ArrayList<>();
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Food>>() {
                    }.getType();
                    mFoods = gson.fromJson(loan_data, type);
                }
            }
            return mFoods;
        }

        /**
         * Skips foods whose quantity is "" or "0" and joins the rest with 、, e.g. Rice 2 kg, Oil 0
         * L and Salt 1 bag give Rice2kg、Salt1bag.
         */
        public String getContent() {
            StringBuffer sb = new StringBuffer();
            for(Product.Food food :getFoods()){
                if(food.food_value.equals("") || food.food_value.equals("0")){
                    continue;
                }
                if(sb.length()>0){
                    sb.append("、");
                }
                sb.append(food.food_name)
                .append(food.food_value)
                .append(food.unit_name);
            }
            return sb.toString();
        }

        /**
         * Keeps every food, zero quantities included, joined with a full-width comma, e.g.
         * Rice2kg，Oil0L，Salt1bag.
         */
        public String getContentForShare() {
            StringBuffer sb = new StringBuffer();
            for(Product.Food food :getFoods()){
                if(sb.length()>0){
                    sb.append("，");
                }
                sb.append(food.food_name)
                        .append(food.food_value)
                        .append(food.unit_name);
            }
            return sb.toString();
        }

        public static class Food implements Serializable{
            private static final long serialVersionUID = 1L;

            public String food_name;
            public int food_id;
            public String food_value;
            public String unit_name;
            public int unit_id;

            public Food() {
            }

            /**
             * Reads through the bean's getters, so a missing quantity arrives as "0", a missing
             * unit as "", and the text ids come out as ints.
             */
            public Food(Loan.DemoArrayBean.DetailBean detailBean) {
                food_name = detailBean.getFood_name();
                food_id = detailBean.getFood_id();
                food_value = detailBean.getFood_value();
                unit_name = detailBean.getUnit_name();
                unit_id = detailBean.getUnit_id();
            }
        }
    }

    /**
     * One history entry of the order, as delivered in the logs list.
     */
    public static class Log implements Serializable{
        private static final long serialVersionUID = 1L;

        public String create_at;
        public String remark;
        public int loan_change;
    }

    public Order(){}

    /**
     * Sets every header field in one call, including the local tableId; detail and logs stay null,
     * and loan_id keeps its "" default.
     */
    public Order(Long tableId, String show_order_id, int demo_id, int supplier_id, String c_user_name, String c_user_mobile, String supplier_name, String supplier_mobile, int supplier_is_register, String shop_name, int shop_id, String create_at, String remark, int status, String pact_number, String aduitor_name, String aduitor_mobile, int aduitor_id, int show_color, String products, int u_id, String demo_name) {
        this.tableId = tableId;
        this.show_order_id = show_order_id;
        this.demo_id = demo_id;
        this.supplier_id = supplier_id;
        this.c_user_name = c_user_name;
        this.c_user_mobile = c_user_mobile;
        this.supplier_name = supplier_name;
        this.supplier_mobile = supplier_mobile;
        this.supplier_is_register = supplier_is_register;
        this.shop_name = shop_name;
        this.shop_id = shop_id;
        this.create_at = create_at;
        this.remark = remark;
        this.status = status;
        this.pact_number = pact_number;
        this.aduitor_name = aduitor_name;
        this.aduitor_mobile = aduitor_mobile;
        this.aduitor_id = aduitor_id;
        this.show_color = show_color;
        this.products = products;
        this.u_id = u_id;
        this.demo_name = demo_name;
    }

    /**
     * Builds a new local order for the given user, who becomes the requester through their mobile
     * and name. It marks the supplier as registered, sets status to 0 and show_color to 1, and
     * leaves supplier_id, demo_id, shop_id and aduitor_id at 0 and tableId null.
     */
    public Order(String shop_name, int u_id,String products, String demo_name, User user) {
        this.shop_name = shop_name;
        this.demo_name = demo_name;

        supplier_is_register = 1;
        // Creation time as whole Unix seconds in text form; the integer division drops the
        // milliseconds, e.g. 5,999 ms gives "5".
        create_at = ""+(System.currentTimeMillis()/1000);

        status = 0;

        show_color = 1;
        this.u_id = u_id;
        this.products  = products;

        show_order_id = "";

        c_user_mobile = user.mobile;
        c_user_name = user.name;
    }

    /**
     * Rebuilds detail from products on each call, making one Product per group in the same order
     * and replacing any list already there; products must hold a JSON array for the loop to run.
     */
    public void initDetail() {

        ArrayList<Product> pList = new ArrayList<>();

        Gson gson= new Gson();
        Type type = new TypeToken<ArrayList<Loan.DemoArrayBean>>(){}.getType();
        ArrayList<Loan.DemoArrayBean> dList = gson.fromJson(products,type);
        for(Loan.DemoArrayBean bean: dList){
            pList.add(new Product(bean));
        }
        detail = pList;
    }


    /**
     * Returns "" when index is at or past the end of detail, e.g. index 2 with two products;
     * otherwise returns that product's filtered text.
     */
    public String getContent(int index) {
        StringBuffer sb = new StringBuffer();
        return detail.size() <= index?"":detail.get(index).getContent();
    }
    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getShow_order_id() {
        return show_order_id;
    }

    public void setShow_order_id(String show_order_id) {
        this.show_order_id = show_order_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }
    public int getSupplier_is_register() {
        return supplier_is_register;
    }

    public void setSupplier_is_register(int supplier_is_register) {
        this.supplier_is_register = supplier_is_register;
    }


    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPact_number() {
        return pact_number;
    }

    public void setPact_number(String pact_number) {
        this.pact_number = pact_number;
    }

    public String getAduitor_name() {
        return aduitor_name;
    }

    public void setAduitor_name(String aduitor_name) {
        this.aduitor_name = aduitor_name;
    }

    public String getAduitor_mobile() {
        return aduitor_mobile;
    }

    public void setAduitor_mobile(String aduitor_mobile) {
        this.aduitor_mobile = aduitor_mobile;
    }

    public int getShow_color() {
        return show_color;
    }

    public void setShow_color(int show_color) {
        this.show_color = show_color;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public int getU_id() {
        return u_id;
    }

    public void setU_id(int u_id) {
        this.u_id = u_id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getDemo_name() {
        return demo_name;
    }

    public void setDemo_name(String demo_name) {
        this.demo_name = demo_name;
    }

    public int getAduitor_id() {
        return aduitor_id;
    }

    public void setAduitor_id(int aduitor_id) {
        this.aduitor_id = aduitor_id;
    }

    public int getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getSupplier_mobile() {
        return supplier_mobile;
    }

    public void setSupplier_mobile(String supplier_mobile) {
        this.supplier_mobile = supplier_mobile;
    }

    public int getDemo_id() {
        return demo_id;
    }

    public void setDemo_id(int demo_id) {
        this.demo_id = demo_id;
    }

    public String getC_user_name() {
        return c_user_name;
    }

    public void setC_user_name(String c_user_name) {
        this.c_user_name = c_user_name;
    }

    public String getC_user_mobile() {
        return c_user_mobile;
    }

    public void setC_user_mobile(String c_user_mobile) {
        this.c_user_mobile = c_user_mobile;
    }

    /**
     * With no auditor (aduitor_id 0), the given mobile is matched against the requester's
     * c_user_mobile, otherwise against aduitor_mobile; a negative aduitor_id matches neither. E.g.
     * aduitor_id 9 with a mobile equal only to c_user_mobile gives false.
     */
    public boolean shareFlag(String mobile) {
        return (this.aduitor_id == 0 && this.c_user_mobile.equals(mobile))
                || (this.aduitor_id > 0 && this.aduitor_mobile.equals(mobile));
    }
}
