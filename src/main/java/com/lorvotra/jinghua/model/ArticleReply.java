/*
 * One comment or reply, filled by CommentList.parse and ReplyList.parse. It also carries
 * local-only fields (sendingStatus, isLeftMsg, isLocal) for showing messages being sent. Identity
 * is the id alone.
 */
package com.lorvotra.jinghua.model;

import java.io.Serializable;

public class ArticleReply implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String contents;
	public int authorId;
	public String authorName;
	public int cntReply;
	public int cntSupport;
	public String postTime;
	public int articleType;
	public int replyId;
	public int articleId;
	public int replyUserId;
	public String replyUsername;
	public String replyContents;
	public int supported = 0;
	public String authorAvatar;
	/**
	 * CommentList.parse files a reply as hot when this is 1. It also builds header rows that use 3
	 * for the hot header and 2 for the new header.
	 */
	public int super_supported;
	/**
	 * ReplyList.parse sets 0 on the first reply in a thread and 1 on every later one.
	 */
	public int isArticleRepleyorReply;
	public String day;
	public String maxid;
	public String minid;
	public String sendStatus;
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
//是不是本地记录
	public boolean isLocal;
	
	public ArticleReply() {
    }
    /**
     * Builds a local message. sendingStatus keeps its default of SENDING_SUCCESS unless changed
     * afterwards.
     */
    public ArticleReply(String postTime, String message, boolean leftMsg) {
        this.postTime = postTime;
        this.contents = message;
        this.isLeftMsg = leftMsg;
    }
    
	@Override
	public String toString() {
		return "article id: "+articleId +"   contents:"+contents;
	}
	
	/**
	 * Matches on a nonzero id alone, ignoring articleId. Header rows built with id 0 therefore
	 * never match anything.
	 */
	@Override
	public boolean equals(Object other) {
		if (other != null && other instanceof ArticleReply) {
			ArticleReply p = (ArticleReply) other;
			if (this.id != 0 && this.id == p.id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashing consistent with equals.
		return id;
	}
}
