/*
 * Callbacks a view implements to show an error message and toggle night mode.
 */
package com.welvilin.food.app.base;

public interface BaseView {

    void showError(String msg);
    /** 切换模式 */
    void useNightMode(boolean isNight);

}
