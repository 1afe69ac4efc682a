/*
 * Value object that extends Model with a single public string field named data.
 */
package com.welvilin.food.app.http.vo;

import com.welvilin.food.mvp.model.entity.Model;

public class FileUploadVo extends Model {
    public String data;
}
