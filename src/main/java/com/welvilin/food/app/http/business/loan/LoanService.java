/*
 * Declares the loan HTTP endpoints for Retrofit. Each method is a form-URL-encoded POST whose
 * parameters become named form fields, and each returns an RxJava Observable of a BaseResponse
 * wrapping the typed body. Paths are relative, so they resolve against the base URL of the
 * Retrofit instance that creates the service. Every call except getWait leads with an interface_no
 * field, and getWait sends only user_id.
 */
package com.welvilin.food.app.http.business.loan;

import com.welvilin.food.app.http.BaseResponse;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface LoanService  {


    /**
     * Unlike the other endpoints here, shop_id and status go as string fields, and the body is
     * parsed as a list of Loan.
     */
    @FormUrlEncoded
    @POST("loan/get_loans")
    Observable<BaseResponse<ArrayList<Loan>>> getLoans(
            @Field("interface_no") int interface_no,
            @Field("shop_id") String shop_id,
            @Field("status") String status
    );

    @FormUrlEncoded
    @POST("loan/create_loan")
    Observable<BaseResponse<String>> createLoan(
            @Field("interface_no") int interface_no,
            @Field("user_id") int user_id,
            @Field("loan_detail") String loan_detail,
            @Field("shop_id") int shop_id,
            @Field("demo_id") int demo_id
    );

    /**
     * The pact_number field names the loan being audited; LoanLoader.auditLoan fills it from its
     * loan_id argument.
     */
    @FormUrlEncoded
    @POST("loan/audit_loan")//审核申请单
    Observable<BaseResponse<String>> auditLoan(
            @Field("interface_no") int interface_no,
            @Field("user_id") int user_id,
            @Field("pact_number") String pact_number,
            @Field("status") String status,
            @Field("remark") String remark
    );

    @FormUrlEncoded
    @POST("loan/sure_loan")
    Observable<BaseResponse<String>> sureLoan(@Field("interface_no") int interface_no,
                                              @Field("user_id") int user_id,
                                              @Field("loan_id") String loan_id,
                                              @Field("status") String status
    );

    /**
     * The parsed body is a CreateLoan, so only its demo_id field is read from the response data.
     */
    @FormUrlEncoded
    @POST("loan/create_or_update_demo")
    Observable<BaseResponse<CreateLoan>> createTemplate(
            @Field("interface_no") int interface_no,
            @Field("demo_id") int demo_id,
            @Field("demo_name") String demo_name,
            @Field("shop_id") int shop_id,
            @Field("good_data") String good_data,
            @Field("user_id") int user_id
    );
    @FormUrlEncoded
    @POST("loan/del_shop_demo")
    Observable<BaseResponse<String>> delDemo(@Field("interface_no") int interface_no,
                                             @Field("user_id") int user_id,
                                             @Field("demo_id") int demo_id
    );
    /**
     * Sends the edited loan_detail text for the loan named by pact_number, which LoanLoader.reLoan
     * fills from its loan_id argument.
     */
    @FormUrlEncoded
    @POST("loan/re_edit_loan")
    Observable<BaseResponse<String>> reLoan(@Field("interface_no") int interface_no,
                                            @Field("loan_detail") String detailData,
                                            @Field("pact_number") String loan_id);

    /**
     * getSummary below posts to the same path with the same fields; Gson fills only the fields
     * each element type declares and ignores the rest, so one response shape serves both Order and
     * Category.
     */
    @FormUrlEncoded
    @POST("loan/get_loans_by_time")
    Observable<BaseResponse<ArrayList<Order>>> getLoansByTime(
            @Field("interface_no") int interface_no,
            @Field("user_id") int user_id,
            @Field("start_time") String start_time,
            @Field("end_time") String end_time,
            @Field("is_total") String is_total
    );
    @FormUrlEncoded
    @POST("loan/get_loans_by_time")
    Observable<BaseResponse<ArrayList<Category>>> getSummary(
            @Field("interface_no") int interface_no,
            @Field("user_id") int user_id,
            @Field("start_time") String start_time,
            @Field("end_time") String end_time,
            @Field("is_total") String is_total
    );

    /**
     * Two overloads share this name but post to different paths, and they are told apart only by
     * whether shop_id is passed.
     */
    @FormUrlEncoded //获取模版
    @POST("loan/get_model_demos")
    Observable<BaseResponse<ArrayList<Loan>>> getModelDemos(
            @Field("interface_no") int interface_no
    );

    @FormUrlEncoded //获取模版
    @POST("loan/get_models")
    Observable<BaseResponse<ArrayList<Loan>>> getModelDemos(
            @Field("interface_no") int interface_no,
            @Field("shop_id") int shop_id
    );

    /**
     * No interface_no field is sent here, unlike every other endpoint in this interface.
     */
    @FormUrlEncoded
    @POST("loan/get_wait_detail_loans")
    Observable<BaseResponse<String>> getWait(
            @Field("user_id") int user_id
    );


}
