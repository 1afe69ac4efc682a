/*
 * Payload of the message/get_user_message request, which MessageLoader.getUserMessage unwraps. It
 * splits the user's messages into three lists, each made of Msg records.
 */
package com.welvilin.food.app.http.business.message;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<Msg> demo_message;
    public ArrayList<Msg> invite_msg;
    public ArrayList<Msg> push_msg;


    public static class Msg implements Serializable{
        private static final long serialVersionUID = 1L;
        /**
         * Codes for type. readMessage sends this kind as a String message_type, so callers must
         * convert the int.
         */
        public static final int TYPE_PUSH = 1;
        public static final int TYPE_INVITE = 2;
        public static final int TYPE_DEMO = 3;

        public int id;
        public int shop_id;
        public String shop_name;
        public String pact_number;
        public String inviter_name;
        public int inviter_id;
        public String inviter_mobile;
        public String message;
        public String create_at;
        public String result;
        public int type;//1: 推送, 2: 邀约, 3：demo
        public int is_read;
    }
}
