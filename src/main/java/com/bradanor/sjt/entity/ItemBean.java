/*
 * Public-field holder for one feed item: a main image, title, content, time, up to nine more image
 * strings, praise and comment counts, topic id, share link and user id. Everything is set once by
 * the constructor and can then be changed freely through the fields. Nothing checks which of the
 * nine image slots are filled.
 */
package com.bradanor.sjt.entity;

public class ItemBean {

	/**
	 * 图片ID
	 */
	public String itemImageResid;
	/**
	 * 标题
	 */
	public String itemTitle;
	/**
	 * 内容
	 */
	public String itemContent;
	/**
	 * 一张图片
	 */
	public String itemImageResid1;
	/**
	 * 两张图片
	 */
	public String itemImageResid2;
	/**
	 * 三张图片
	 */
	public String itemImageResid3;
	/**
	 * 四张图片
	 */
	public String itemImageResid4;
	/**
	 * 五张图片
	 */
	public String itemImageResid5;
	/**
	 * 六张图片
	 */
	public String itemImageResid6;
	/**
	 * 七张图片
	 */
	public String itemImageResid7;
	/**
	 * 八张图片
	 */
	public String itemImageResid8;
	/**
	 * 九张图片
	 */
	public String itemImageResid9;
	/**
	 * 点赞数
	 */
	public int praiseNum;
	/**
	 * 评论数
	 */
	public int commentNum;
	/**
	 * 发布时间
	 */
	public String itemTime;
	/**
	 * 数据ID
	 */
	public String topicId;
	/**
	 * 分享的链接
	 */
	public String shareUrl;
	/**
	 * 用户ID
	 */
	public String userId;

	/**
	 * The argument order differs from the field order. itemTime comes third, before itemContent,
	 * and topicId comes before the two counts. Most parameters are Strings, so swapping
	 * neighbouring ones still compiles and silently stores values in the wrong fields.
	 */
	public ItemBean(String itemImageResid, String itemTitle, String itemTime,
                    String itemContent, String itemImageResid1, String itemImageResid2,
                    String itemImageResid3, String itemImageResid4, String itemImageResid5,
                    String itemImageResid6, String itemImageResid7, String itemImageResid8,
                    String itemImageResid9, String topicId,int praiseNum,int commentNum,String shareUrl,String userId) {
		super();
		this.itemImageResid = itemImageResid;
		this.itemTitle = itemTitle;
		this.itemContent = itemContent;
		this.itemTime = itemTime;
		this.itemImageResid1 = itemImageResid1;
		this.itemImageResid2 = itemImageResid2;
		this.itemImageResid3 = itemImageResid3;
		this.itemImageResid4 = itemImageResid4;
		this.itemImageResid5 = itemImageResid5;
		this.itemImageResid6 = itemImageResid6;
		this.itemImageResid7 = itemImageResid7;
		this.itemImageResid8 = itemImageResid8;
		this.itemImageResid9 = itemImageResid9;
		this.topicId = topicId;
		this.praiseNum = praiseNum;
		this.commentNum = commentNum;
		this.shareUrl = shareUrl;
		this.userId = userId;
	}
}
