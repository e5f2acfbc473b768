package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class MessageModel extends BaseEntity<MessageModel> {
    /**
     * 消息id
     */
    public String id;
    /**
     * 行ID
     */
    public String kid;
    /**
     * 标题
     */
    public String title;
    /**
     * 内容
     */
    public String content;
    /**
     * 已读/未读 read_flag=0(未读) read_flag=1(已读)
     */
    public String readFlag;
    /**
     * 消息类型 0系统消息 1普通消息
     */
    public String type;
    /**
     * 是否被选中
     */
    public boolean isCollect = false;
}
