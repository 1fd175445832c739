package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;

public class MsgListEntity extends BaseEntity {

    private ArrayList<MsgEntity> messages;

    public ArrayList<MsgEntity> getMessages() {
        // Unlike some list wrappers, the empty list is stored, so later calls share it and keep
        // additions.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

    public static class MsgEntity extends BaseEntity {
        private String title;
        private String content;
        private String read;
        private String createTime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public boolean isUnread() {
            // Only "1000", the server's code for a new message, counts as unread; "1001", which
            // markAsRead and the cached first page use, null and any other code count as read.
            return "1000".equals(read);
        }

        /**
         * Changes only this local object.
         */
        public void markAsRead() {
            this.read = "1001";
        }
    }
}
