package cn.com.elmelor.kdy.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A problem-parcel type: its code (key column problem_code, the list order) and its name.
 */
@Table(name = "BS_DDPS_POT")
public class DdpsPOT {
    @Id(column = "problem_code")
    private String problemCode;
    private String problemType;

    public String getProblemCode() {
        return problemCode;
    }

    public void setProblemCode(String problemCode) {
        this.problemCode = problemCode;
    }

    public String getProblemType() {
        return problemType;
    }

    public void setProblemType(String problemType) {
        this.problemType = problemType;
    }
}
