/*
 * Signed-in user record: uid, display name, token, avatar and a rename count.
 */
package com.lorvotra.jinghua.model;

import java.io.Serializable;

public class User implements Serializable{
	
	public int uid;
	public String name;
	public String token;
	public String avatar;
	public int renametimes;

	public User(int uid,String name,String token,String avatar,int renametimes) {
        super();
        this.uid=uid;
        this.name=name;
        this.token=token;
        this.avatar=avatar;
        this.renametimes=renametimes;
    }

	/**
	 * The output includes the token and leaves out renametimes.
	 */
	@Override
	public String toString() {
		return "User [uid=" + uid + ", name=" + name + ", token=" + token
				+ ", avatar=" + avatar + "]";
	}
	
	public User() {
    }
}
