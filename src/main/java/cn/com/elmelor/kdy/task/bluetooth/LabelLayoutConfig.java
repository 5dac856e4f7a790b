package cn.com.elmelor.kdy.task.bluetooth;

/**
 * Same values as LabelPrinterLogo, except dividerBottom is 645.
 */
public class LabelLayoutConfig {

    private int maxCharsPerLine = 21;  //这里设置的是每一行对多多少个字符
    private String mask = "**";
    int leftMargin = 5;
    int labelWidth = 520;
    int lineStartX = 0;
    int dividerTop = 230;
    int dividerBottom = 645;


}
