/*
 * Groups fixed label sizes and positions as package-private fields, with no methods at all.
 */
package cn.com.elmelor.kdy.task.bluetooth;

public class LayoutConfig {
    private int lineCount = 21;
    private String maskText = "**";
    int width = 550;
    int height = 740;
    int padding = 5;
    int rightX = 520;
    int gap = 20;
    int originX = 0;
    int splitX = 230;
    int bottomY = 645;

}
