/*
 * Describes a loan template and its goods as parsed from server JSON. Top-level ids are kept as
 * strings, and the product groups live as JSON text in demo_array or good_data until getDemoArray
 * turns them into DemoArrayBean objects holding DetailBean lines. That parsed list is cached in
 * demoArray and shared by clearValue, hasSupplier, toString and any caller that edits it. Order
 * data converts into these beans through Loan(Order) and DemoArrayBean(Product, Contact), and back
 * through the Order.Product constructors. copy gives an independent copy through a Gson round
 * trip.
 */
package com.welvilin.food.app.http.business.loan;

import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Loan implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Ids are held as text defaulting to "0"; the int getters parse them with CommonUtil.parseInt
     * and the int setters write them back as decimal text, e.g. setId(7) stores "7".
     */
    private String id = "0";
    private String shop_id = "0";
    private String demo_name;
    private String demo_pic;//模版封面图
    private String create_at;//创建时间
    private String is_inuse;//状态
    /**
     * JSON text of a DemoArrayBean list; getDemoArray parses this first and falls back to
     * good_data only when this is empty.
     */
    private String demo_array;
    private String depart_id = "0";
    private String update_at;
    private String good_data;
    private String u_id = "0";
    /**
     * Parsed cache filled once by getDemoArray; later changes to demo_array or good_data do not
     * refresh it, and setDemoArray does not write back to either string.
     */
    private ArrayList<Loan.DemoArrayBean> demoArray;

    public Loan() {
    }

    /**
     * Takes the order's products JSON as demo_array, so the first getDemoArray call rebuilds the
     * groups and quantities from the order.
     */
    public Loan(Order order) {
        demo_name = order.demo_name;
        demo_array = order.products;
    }

    /**
     * Resets every detail quantity in every group to "0" and, only when clearSupplier is true,
     * overwrites each group's supplier mobile, id and name with those of a fresh Contact.
     */
    public void clearValue(boolean clearSupplier) {
        // Called for its side effect: it fills demoArray so the loop below walks the parsed groups
        // instead of an unset field.
        getDemoArray();
        for(Loan.DemoArrayBean bean:demoArray){
            if(clearSupplier) {
                bean.setSupplier(new Contact());
            }
            for(Loan.DemoArrayBean.DetailBean detailBean :bean.getDetail()){
                detailBean.setFood_value("0");
            }
        }
    }

    public int getId() {
        return CommonUtil.parseInt(id);
    }

    public void setId(int id) {
        this.id = ""+id;
    }

    public String getDemo_name() {
        return demo_name;
    }

    public void setDemo_name(String demo_name) {
        this.demo_name = demo_name;
    }

    public String getDemo_pic() {
        return demo_pic;
    }

    public void setDemo_pic(String demo_pic) {
        this.demo_pic = demo_pic;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getIs_inuse() {
        return is_inuse;
    }

    public void setIs_inuse(String is_inuse) {
        this.is_inuse = is_inuse;
    }

    public String getDemo_array() {
        return demo_array;
    }

    public void setDemo_array(String demo_array) {
        this.demo_array = demo_array;
    }

    /**
     * Parses lazily and caches: demo_array wins when non-empty, otherwise good_data, otherwise an
     * empty list. Later calls return the same list, so edits made to its beans persist and are
     * seen by clearValue, hasSupplier and toString.
     */
    public ArrayList<Loan.DemoArrayBean> getDemoArray() {
        if(demoArray==null) {
            if (!CommonUtil.isEmpty(demo_array)) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Loan.DemoArrayBean>>() {
                }.getType();
                demoArray = gson.fromJson(demo_array, type);
            }else if(!CommonUtil.isEmpty(good_data)){
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Loan.DemoArrayBean>>() {
                }.getType();
                demoArray = gson.fromJson(good_data, type);
            }else{
                demoArray = new ArrayList<>();
            }
        }
        return demoArray;
    }
    public void setDemoArray( ArrayList<Loan.DemoArrayBean> demoArray) {
        this.demoArray = demoArray;
    }

    /** A separate copy, so a picked template can be staged and the listed one stays as it is. */
    public Loan copy() {
        // Private fields, including the cached demoArray, are written out and read back, so the
        // nested beans are new objects; the transient addPosition is not carried, and each copied
        // DetailBean gets -1 from its field initializer.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), Loan.class);
    }

    @Override
    public String toString() {
        // Labels are concatenated without separators; getDemoArray forces parsing first, and
        // detail.size reports only the first group's line count, or 0 when there are no groups.
        return "id:"+id+"demo_name"+demo_name+"demo_pic"+demo_pic+"create_at"+create_at+
                "is_inuse"+is_inuse+"demo_array"+demo_array+
                "demo_array.size"+getDemoArray().size()+
                "detail.size"+(demoArray.isEmpty() ? 0 : demoArray.get(0).getDetail().size());
    }

    /**
     * True only if every group's supplier id parses to a positive number; an empty list gives
     * true, and groups with ids "5" and "0" give false.
     */
    public boolean hasSupplier() {
        getDemoArray();
        for(Loan.DemoArrayBean bean:demoArray){
            if(bean.getSupplier_id()<=0){
                return false;
            }
        }
        return true;
    }

    public int getShop_id() {
        return CommonUtil.parseInt(shop_id);
    }

    public void setShop_id(int shop_id) {
        this.shop_id = ""+shop_id;
    }

    public int getDepart_id() {
        return CommonUtil.parseInt(depart_id);
    }

    public void setDepart_id(int depart_id) {
        this.depart_id = ""+depart_id;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public String getGood_data() {
        return good_data;
    }

    public void setGood_data(String good_data) {
        this.good_data = good_data;
    }

    public int getU_id() {
        return CommonUtil.parseInt(u_id);
    }

    public void setU_id(int u_id) {
        this.u_id = ""+u_id;
    }

    /**
     * One product type inside a template, with its chosen supplier and the food lines listed under
     * it.
     */
    public static class DemoArrayBean implements Serializable{
        private static final long serialVersionUID = 1L;

        private String supplier_mobile;
        private String supplier_name;
        private String type_name;
        private String type_id = "0";
        private String supplier_id = "0";

        public int mSequence = 0;

        private List<DetailBean> detail;

        public DemoArrayBean() {
        }

        /**
         * Copies the product's type id and name and the supplier's fields, then converts each of
         * product.getFoods() into a DetailBean, so the product's loan_data gets parsed here if it
         * has not been yet.
         */
        public DemoArrayBean(Order.Product product,Contact supplier) {
            setType_id(product.product_id);
            setType_name(product.product_name);
            setSupplier(supplier);
            ArrayList<DetailBean> list = new ArrayList<>();
            for(Order.Product.Food food :product.getFoods()){
                list.add(new DetailBean(food));
            }
            detail = list;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public int getType_id() {
            return CommonUtil.parseInt(type_id);
        }

        public void setType_id(int type_id) {
            this.type_id = ""+type_id;
        }

        public int getSupplier_id() {
            return CommonUtil.parseInt(supplier_id);
        }

        public void setSupplier_id(int supplier_id) {
            this.supplier_id = ""+supplier_id;
        }

        public String getSupplier_name() {
            return supplier_name;
        }

        public void setSupplier_name(String supplier_name) {
            this.supplier_name = supplier_name;
        }

        public String getSupplier_mobile() {
            return supplier_mobile;
        }

        public void setSupplier_mobile(String supplier_mobile) {
            this.supplier_mobile = supplier_mobile;
        }
        /**
         * Copies mobile, id and name from the contact, storing the id as text; supplier is
         * dereferenced, so it must not be null.
         */
        public void setSupplier(Contact supplier) {
            this.supplier_mobile = supplier.mobile;
            this.supplier_id = ""+supplier.id;
            this.supplier_name = supplier.name;
        }

        /**
         * On first access with no parsed list, creates and keeps an empty one so callers can
         * iterate or add; getDetailName and getContent read the field directly and return "" when
         * it is null.
         */
        public List<DetailBean> getDetail() {
            if(detail==null){
                detail = new ArrayList<>();
            }
            return detail;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        /**
         * Joins every food name with a full-width comma whatever its quantity, e.g. Rice，Oil.
         */
        public String getDetailName() {
            if(detail==null){
                return "";
            }
            StringBuffer result = new StringBuffer();
            for(DetailBean detailBean:detail){
                if(result.length() >0){
                    result.append("，");
                }
                result.append(detailBean.getFood_name());
            }
            return result.toString();
        }

        /**
         * Lists only lines whose quantity is non-empty and not exactly "0"; a null quantity reads
         * as "0" through the getter. Example: Rice "2" kg, Oil "0" L and Salt "" bag give Rice2kg.
         */
        public String getContent() {
            if(detail==null){
                return "";
            }
            StringBuffer result = new StringBuffer();
            for(DetailBean detailBean:detail){
                if(detailBean.getFood_value().length() >0 && !detailBean.getFood_value().equals("0")) {
                    if (result.length() > 0) {
                        result.append("、");
                    }
                    result.append(detailBean.getFood_name())
                            .append(detailBean.getFood_value())
                            .append(detailBean.getUnit_name());
                }
            }
            return result.toString();
        }

        /**
         * One food line: name, id, quantity as text and unit, with ids kept as text and parsed by
         * the int getters like the outer classes.
         */
        public static class DetailBean implements Serializable{
            private static final long serialVersionUID = 1L;

            private String food_name;
            private String food_id = "0";
            private String food_value;//界面传值
            private String unit_name;
            private String unit_id = "0";

            public boolean flag = false;
            /**
             * Being transient, this is skipped by both Gson and Java serialization.
             */
            public transient int addPosition = -1;
            public String his_value;
            public DetailBean() {
            }

            public DetailBean(Order.Product.Food food) {
                setFood_name(food.food_name);
                setFood_id(food.food_id);
                setFood_value(food.food_value);
                setUnit_name(food.unit_name);
                setUnit_id(food.unit_id);
            }

            public String getFood_name() {
                return food_name;
            }

            public void setFood_name(String food_name) {
                this.food_name = food_name;
            }

            public int getFood_id() {
                return CommonUtil.parseInt(food_id);
            }

            public void setFood_id(int food_id) {
                this.food_id = ""+food_id;
            }

            /**
             * A null quantity reads as "0", so getContent and the Order.Product.Food copies never
             * get null from here.
             */
            public String getFood_value() {
                return food_value!=null?food_value:"0";
            }

            public void setFood_value(String food_value) {
                this.food_value = food_value;
            }

            public String getUnit_name() {
                // A null unit reads as "", so appending it to display text never adds the word
                // null.
                return unit_name!=null?unit_name:"";
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            public int getUnit_id() {
                return CommonUtil.parseInt(unit_id);
            }

            public void setUnit_id(int unit_id) {
                this.unit_id = ""+unit_id;
            }
        }
    }
}
