/*
 * Maps one row of table ROLEINFOBEAN through xUtils annotations, with the String id column as
 * primary key.
 */
package cn.com.elmelor.kdy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "ROLEINFOBEAN")
public class RoleInfoBean {
	@Id(column = "id")
	public String id;
	public String name;
	@Override
	public String toString() {
		return "RoleInfoBean{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
