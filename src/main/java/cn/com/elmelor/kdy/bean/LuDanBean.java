/*
 * Declares an empty class; its instances carry no fields or behaviour.
 */
package cn.com.elmelor.kdy.bean;

public class LuDanBean {
}
