// Stand-in for the camera SDK's cloud prompt information (not served by any registry).
package com.xmcamera.core.model;

/** A cloud-storage or value-added prompt for a camera: its style, message, image and purchase URL. */
public class XmCloudInformation {
    private String function;
    private int priority;
    private int result_code;
    private int style;
    private String style_1_image;
    private String style_1_msg;
    private String style_3_msg;
    private String URL_set;

    public XmCloudInformation(String function, int result_code, int style, String style_1_image, String style_1_msg,
            String style_3_msg, String URL_set) {
        this.function = function;
        this.result_code = result_code;
        this.style = style;
        this.style_1_image = style_1_image;
        this.style_1_msg = style_1_msg;
        this.style_3_msg = style_3_msg;
        this.URL_set = URL_set;
    }

    public String getFunction() {
        return function;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getResult_code() {
        return result_code;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getStyle_1_image() {
        return style_1_image;
    }

    public String getStyle_1_msg() {
        return style_1_msg;
    }

    public String getStyle_3_msg() {
        return style_3_msg;
    }

    public String getURL_set() {
        return URL_set;
    }
}
