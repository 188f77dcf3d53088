package com.mall.staffmanager;

import android.widget.EditText;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StaffManager;
import com.LanmeLia.alainmall2.StandInTestBase;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.LanmeLia.alainmall2.StaffSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The checks the staff jobs rest on, on the screen and in the stand-in. */
public class StaffRulesTest extends StandInTestBase {

    /**
     * Reads the refusal dialog's body, then presses its OK button before returning, so each
     * submit's refusal is read and answered before the next submit.
     */
    String refusal() {
        String text = dialogText(this, R.id.dialog_no_body);
        click(this, R.id.dialog_no_ok);
        return text;
    }

    /** A new member needs a valid phone and ID card; the linked member account must exist and gives the member's login. */
    @Test
    public void recordChecksAndTheLinkedAccount() {
        StaffManager sm = open(this);
        sm.findViewById(R.id.a_staff_topadd).performClick();
        a_AddStaffInfo aas = started(this, a_AddStaffInfo.class);
        edit(aas, R.id.staff_info_ll_name, "陈小明");
        // The ID card is still invalid here, so the phone refusal that follows shows the phone is
        // checked before the ID card.
        edit(aas, R.id.staff_info_ll_ID, "123456");
        edit(aas, R.id.staff_info_ll_telphone, "12345");
        aas.findViewById(R.id.staff_manager_add_update).performClick();
        assertEquals("联系电话不正确，请重新输入！", refusal());
        edit(aas, R.id.staff_info_ll_telphone, "13812345678");
        aas.findViewById(R.id.staff_manager_add_update).performClick();
        assertEquals("身份证号不正确，请重新输入！", refusal());
        // With this ID accepted, the next refusal moves on to the city, so none of phone, ID or
        // city blocks the save from here on.
        edit(aas, R.id.staff_info_ll_ID, "11010519491231002X");
        aas.findViewById(R.id.staff_manager_add_update).performClick();
        assertEquals("请选择城市！", refusal());

        pickRegion(this, aas, "北京市", "北京市", "东城区");
        settle(this);
        aas.findViewById(R.id.staff_info_ll_part).performClick();
        pick(this, "后勤部");
        settle(this);
        aas.findViewById(R.id.staff_info_ll_job).performClick();
        pick(this, "保洁");

        edit(aas, R.id.staff_info_ll_account, "nobody");
        aas.findViewById(R.id.staff_manager_add_update).performClick();
        assertEquals("关联账户不存在", refusal());
        assertNull(StandInServer.store().find("staff", "realName", "陈小明"));

        edit(aas, R.id.staff_info_ll_account, "member03");
        aas.findViewById(R.id.staff_manager_add_update).performClick();
        waitFor(aas::isFinishing);
        JSONObject added = StandInServer.store().find("staff", "realName", "陈小明");
        // The record is stored with userGroup 3 and joinUserId set to the linked account.
        assertEquals("3", added.getString("userGroup"));
        assertEquals("member03", added.getString("joinUserId"));
        // The password is not typed on this form: it is copied from the linked member's md5Pwd, so
        // the member keeps their own login.
        assertEquals(StandInServer.store().user("member03").getString("md5Pwd"), added.getString("passWord"));
    }

    /** A department name is unique, and a reward needs an amount and a member. */
    @Test
    public void departmentNamesAreUniqueAndRewardsNeedAmountAndMember() {
        StaffManager sm = open(this);
        // Switches to the department tab, so the top add button offers the popup with the
        // add-department entry.
        sm.findViewById(R.id.a_staff_manager_part).performClick();
        sm.findViewById(R.id.a_staff_topadd).performClick();
        popup().findViewById(R.id.add_part).performClick();
        AddGroupFrame add = started(this, AddGroupFrame.class);
        ((EditText) add.findViewById(R.id.staff_manager_add_group_name)).setText("销售部");
        ((EditText) add.findViewById(R.id.a_add_part_duty_name)).setText("导购");
        add.findViewById(R.id.staff_manager_add_group_submit).performClick();
        waitFor(() -> "该部门已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The group table keeps its three seeded rows, proving the duplicate was not inserted.
        assertEquals(3, StandInServer.store().table("staff_groups").size());

        sm.findViewById(R.id.a_staff_manager_reward).performClick();
        sm.findViewById(R.id.a_staff_topadd).performClick();
        AddPromotionWorkFrame reward = startedForResult(sm, AddPromotionWorkFrame.class);
        ((EditText) reward.findViewById(R.id.staff_manager_add_cause)).setText("全勤");
        // The amount checks below are asserted at once, without waitFor, because the screen makes
        // them before any request is sent.
        reward.findViewById(R.id.staff_manager_add_group_submit).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) reward.findViewById(R.id.staff_manager_add_money_)).setText("5x");
        reward.findViewById(R.id.staff_manager_add_group_submit).performClick();
        assertEquals("奖惩金额错误！", ShadowToast.getTextOfLatestToast());
        ((EditText) reward.findViewById(R.id.staff_manager_add_money_)).setText("50");
        reward.findViewById(R.id.staff_manager_add_group_submit).performClick();
        waitFor(() -> "职员不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The reward table stays at its two seeded rows.
        assertEquals(2, StandInServer.store().table("staff_rewards").size());
    }
}
