/*
 * Wraps LoanService for callers. The constructor obtains the Retrofit implementation from
 * RetrofitServiceManager, and each method calls one endpoint, filling in a fixed interface_no
 * where the endpoint takes one. The resulting stream goes through ObjectLoader.observe and is then
 * mapped with a PayLoad. createTemplate, delDemo and reLoan build that PayLoad with true, while
 * the other methods use its no-argument form.
 */
package com.welvilin.food.app.http.business.loan;

import com.welvilin.food.app.http.ObjectLoader;
import com.welvilin.food.app.http.PayLoad;
import com.welvilin.food.app.http.RetrofitServiceManager;

import java.util.ArrayList;

import rx.Observable;

public class LoanLoader extends ObjectLoader {
    private LoanService mLoanService;
    public LoanLoader() {
        mLoanService = RetrofitServiceManager.getInstance().create(LoanService.class);
    }

    //获取模版
    public Observable<ArrayList<Loan>> getModels() {
        // Uses the one-field overload, which posts to loan/get_model_demos; getModelDemos below
        // uses the shop overload, which posts to loan/get_models.
        return observe(mLoanService.getModelDemos(32))
                .map(new PayLoad<>());
    }

    //获取模版
    public Observable<ArrayList<Loan>> getModelDemos(int shop_id) {
        return observe(mLoanService.getModelDemos(31,shop_id))
                .map(new PayLoad<>());
    }

    public Observable<String> createLoan(int userId, String detailData, int shopId, int demo_id) {
        return observe(mLoanService.createLoan(11,userId,detailData,shopId,demo_id))
                .map(new PayLoad<>());
    }
    /**
     * Same endpoint and fields as getSummary; only the parsed list's element type differs, Order
     * here and Category there.
     */
    public Observable<ArrayList<Order>> getLoansByTime(int u_id, String start_time, String end_time, String is_total) {
        return observe(mLoanService.getLoansByTime(38,u_id,start_time,end_time,is_total))
                .map(new PayLoad<>());
    }
    public Observable<ArrayList<Category>> getSummary(int u_id, String start_time, String end_time, String is_total) {
        return observe(mLoanService.getSummary(38,u_id,start_time,end_time,is_total))
                .map(new PayLoad<>());
    }

    //申请单审核无论通过还是拒绝
    public Observable<String> auditLoan(int u_id, String loan_id,String status,String remark) {
        // loan_id travels in the pact_number form field of the audit endpoint.
        return observe(mLoanService.auditLoan(11,u_id,loan_id,status,remark))
                .map(new PayLoad<>());
    }
    //确认借货
    public Observable<String> sureLoan(int u_id, String loan_id,String status) {
        return observe(mLoanService.sureLoan(11,u_id,loan_id,status))
                .map(new PayLoad<>());
    }

    /**
     * demo_name is the template's name.
     */
    public Observable<CreateLoan> createTemplate(int demo_id,String demo_name,int shop_id,String good_data,int user_id) {
        return observe(mLoanService.createTemplate(11,demo_id,demo_name,shop_id,good_data,user_id))
                .map(new PayLoad<>(true));
    }

    public Observable<String> delDemo(int user_id, int demo_id) {
        return observe(mLoanService.delDemo(11,user_id,demo_id))
                .map(new PayLoad<>(true));
    }

    public Observable<String> reLoan(String detailData, String loan_id) {
        return observe(mLoanService.reLoan(331,detailData,loan_id))
                .map(new PayLoad<>(true));
    }

    /**
     * The only call here that sends no interface_no, because getWait in LoanService takes just
     * user_id.
     */
    public Observable<String> getWait(int user_id) {
        return observe(mLoanService.getWait(user_id))
                .map(new PayLoad<>());
    }

}
