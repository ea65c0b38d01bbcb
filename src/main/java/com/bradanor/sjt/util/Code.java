package com.bradanor.sjt.util;

/**
 * 图形验证码（登录页保留的字段，暂未使用）
 */
public class Code {
}
