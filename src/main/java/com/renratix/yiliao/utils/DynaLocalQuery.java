/*
 * Applies like and comment changes to in-memory lists, so a view can update without refetching.
 * The removal methods build new lists filtered by id, while addPraise appends the current user's
 * saved profile to the list passed in.
 */
package com.renratix.yiliao.utils;

import com.renratix.yiliao.domain.DynaComment;
import com.renratix.yiliao.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DynaLocalQuery {
	
	/**
	 * 删除赞
	 * @param uList
	 * @param uid
	 * @return
	 */
	public static List<UserInfo> delPraise(List<UserInfo> uList, String uid)
	{
		List<UserInfo> newUserList = new ArrayList<UserInfo>();
		
		for(int i=0;i<uList.size();i++)
		{
			UserInfo tmpUInfo = uList.get(i);
			// Drops every entry with a matching uid, duplicates included.
			if(!tmpUInfo.getUid().equals(uid))
			{
				newUserList.add(tmpUInfo);
			}
		}
		return newUserList;
	}
	
	/**
	 * 新增赞
	 * @param uaddList
	 * @param uid
	 * @return
	 */
	public static List<UserInfo> addPraise(List<UserInfo> uaddList, String uid)
	{
		//取本地保存的当前用户信息
		UserInfo tmpUInfo = PreferenceManager.getInstance().getSharedKeyUinfo();
		// Changes and returns the caller's own list, without checking whether the user is already
		// present.
		uaddList.add(tmpUInfo);
		return uaddList;
	}
	
	/**
	 * 删除评论
	 * @param commentList
	 * @param revid
	 * @param dyid
	 * @return
	 */
	public static List<DynaComment> delRev(List<DynaComment> commentList, String revid, String dyid)
	{
		List<DynaComment> newComList = new ArrayList<DynaComment>();
		for(int i=0;i<commentList.size();i++)
		{
			DynaComment tmpComm = commentList.get(i);
			// Matches by comment id alone, keeping every other comment in its original order.
			if(!tmpComm.getId().equals(revid))
			{
				newComList.add(tmpComm);
			}
		}
		return newComList;
	}
	
}
