/*
 * An empty class that declares no fields, methods or supertype.
 */
package com.mall.wxapi;

public class WXPayEntryActivity {
}
