package com.drarilin.publiclib.utils;

/**
 * 设置文件 public_config.json 中 apps 的一项
 */
public class AppModel {
    public String code;
    public String name;
    public String packageName;
    public String url;
    public String downloadUrl;
}
