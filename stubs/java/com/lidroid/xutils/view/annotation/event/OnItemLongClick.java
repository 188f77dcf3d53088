// Stand-in for xUtils 2's @OnItemLongClick: an item long click in any of these AdapterViews calls the method with (parent, view, position, id); it returns boolean (bound by ViewUtils.inject).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemLongClick {
    int[] value();
}
