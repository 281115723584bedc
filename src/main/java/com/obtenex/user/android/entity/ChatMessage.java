/*
 * Immutable message record: ChattingAdapter reads type to choose the bubble side and content as
 * its text.
 */
package com.obtenex.user.android.entity;

/**
 * 留言详情中的一条消息；type 1 为收到的，2 为发出的。
 */
public class ChatMessage {

	private int type;
	private String content;

	public ChatMessage(int type, String content) {
		this.type = type;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
