/*
 * An EaseUser subtype for robot contacts, built from a username alone.
 */
package com.bradanor.sjt.domain;

import com.easemob.easeui.domain.EaseUser;

/**
 * 机器人entity
 *
 */
public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username);
    }
}
