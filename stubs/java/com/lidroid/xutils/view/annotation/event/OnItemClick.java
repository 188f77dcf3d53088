// Stand-in for xUtils 2's @OnItemClick: an item click in any of these AdapterViews calls the method with (parent, view, position, id) (bound by ViewUtils.inject).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
