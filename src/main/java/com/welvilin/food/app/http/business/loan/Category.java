/*
 * Holds one supplier's row of a loan summary and renders its foods as one line: name, quantity and
 * unit are joined for each food, entries separated by 、, e.g. Rice2kg、Oil1L.
 */
package com.welvilin.food.app.http.business.loan;

import java.util.ArrayList;

public class Category {
    public String supplier_id;
    public String supplier_name;
    public ArrayList<Order.Product.Food> detail;

    public String getContent() {
        StringBuffer sb = new StringBuffer();
        for(Order.Product.Food food :detail){
            if(sb.length()>0){
                sb.append("、");
            }
            sb.append(food.food_name)
                    .append(food.food_value)
                    .append(food.unit_name);
        }
        return sb.toString();
    }
}
