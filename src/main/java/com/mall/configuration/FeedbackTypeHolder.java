/*
 * Holds the five feedback-type labels of the type dialog. ViewUtils.inject fills each field from
 * the layout id in its annotation.
 */
package com.mall.configuration;

import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.lidroid.xutils.view.annotation.ViewInject;

class FeedbackTypeHolder {
    @ViewInject(R.id.feedback_item_app)
    public TextView app;
    @ViewInject(R.id.feedback_item_reg)
    public TextView reg;
    @ViewInject(R.id.feedback_item_login)
    public TextView login;
    @ViewInject(R.id.feedback_item_order)
    public TextView order;
    @ViewInject(R.id.feedback_item_other)
    public TextView other;
}
