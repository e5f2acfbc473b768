// Stand-in for PickTime's DateType (outside library, not served by Maven Central): the picker kinds this app names.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD,
    TYPE_YMDHM
}
