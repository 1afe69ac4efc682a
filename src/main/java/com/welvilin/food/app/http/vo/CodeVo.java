/*
 * Value object that extends Model with a single public string field named code.
 */
package com.welvilin.food.app.http.vo;

import com.welvilin.food.mvp.model.entity.Model;

public class CodeVo extends Model {
    public String code;
}
