/*
 * Row mapped by the xUtils database layer to table DTPZ_DIALOG, keyed by picID in column picid.
 */
package cn.com.elmelor.kdy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "DTPZ_DIALOG")
public class DtpzDialogBean {
    @Id(column = "picid")
    public String picID;

    public String picType;
}
