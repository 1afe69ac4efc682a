/*
 * Declares a model entity type that has no fields or methods.
 */
package com.welvilin.food.mvp.model.entity;

public class Department{

}
