/*
 * Holds fixed label layout values as fields only; nothing here reads or changes them.
 */
package cn.com.elmelor.kdy.task.bluetooth;

/**
 * 标签打印布局参数
 */
public class PrintLayoutParams {
	private int lineCount = 21;
	private String maskText = "**";
	int padding = 5;
	int rightX = 520;
	int originX = 0;
	int splitX = 230;
	int bottomY = 645;
}
