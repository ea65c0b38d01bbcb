package com.bradanor.sjt.widget.picture;

/**
 * 图片浏览页面共同实现的标记接口
 */
public interface IBaseConstant {
}
