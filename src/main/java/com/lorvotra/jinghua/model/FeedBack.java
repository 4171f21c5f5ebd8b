/*
 * One feedback message, either from the server or created locally. It carries a sending state and
 * a flag for which side of the conversation the message is shown on.
 */
package com.lorvotra.jinghua.model;

import java.io.Serializable;

public class FeedBack implements Serializable {
	public String maxid;
	public String minid;
	private static final long serialVersionUID = 1L;

	public int id;
	public boolean isLocal;
	public String timeAdd;
	public String postTime;
	public String status;
	public String parentId;
	public String content;
	public String replyId;
	public String day;
	public String uid;
	public String utype;
	public String did;
	public String isLast;
	public String platformId;
	public String replyUid;
	public String timeReply;
//本地状态
	public final static int SENDING =0;
//本地状态
	public final static int SENDING_SUCCESS = 1;
//本地状态
	public final static int SENDING_FAILED = 2;
//	发送的时候是正在发送状态,还是失败的状态,还是成功的状态
	public int sendingStatus = SENDING_SUCCESS;
//是不是左边的消息,左边消息是通知的消息
	public boolean isLeftMsg = true;
	
	public FeedBack() {
		
    }
    /**
     * Builds a local message. sendingStatus stays SENDING_SUCCESS until it is changed.
     */
    public FeedBack(String postTime, String message, boolean leftMsg) {
        this.postTime = postTime;
        this.content = message;
        this.isLeftMsg = leftMsg;
    }
}
