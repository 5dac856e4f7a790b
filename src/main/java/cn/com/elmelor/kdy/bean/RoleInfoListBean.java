/*
 * Holds three public lists of RoleInfoBean; each stays null until assigned.
 */
package cn.com.elmelor.kdy.bean;

import java.util.List;

public class RoleInfoListBean {

	public List<RoleInfoBean> role1;
	public List<RoleInfoBean> role2;
	public List<RoleInfoBean> role3;
}
