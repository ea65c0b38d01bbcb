/*
 * Defines string constants used as keys and flags: list item identifiers, account-state values,
 * change-action values and a robot message attribute key. It extends EaseConstant, so one class
 * name reaches both its own keys and the inherited ones.
 */
package com.bradanor.sjt;

import com.easemob.easeui.EaseConstant;

/**
 * Adds only static final String fields and keeps no instance state, so callers read every value
 * through the class name.
 */
public class Constant extends EaseConstant {
	
    //新的朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    //群聊
    public static final String GROUP_USERNAME = "item_groups";
    //聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    //Robot
    public static final String CHAT_ROBOT = "item_robots";
    
    //账号被移除
    public static final String ACCOUNT_REMOVED = "account_removed";
    //账号在不同地方同时登录
    public static final String ACCOUNT_CONFLICT = "conflict";
    
    /**
     * 通讯联系方式更新参数值
     */
    public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";
    /**
     * 群组联系方式更新参数值
     */
    public static final String ACTION_GROUP_CHANGED = "action_group_changed";
    
    /**
     * 消息中扩展属性，robot消息类型
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
