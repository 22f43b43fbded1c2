/*
 * Binds the My page view holders (head, common, area and entry) straight through
 * ViewHolderBinder's static bindTypeNData methods, using beans from bean(). It then checks texts,
 * visibilities, drawables and the intents that clicks start. Stored values such as the token,
 * enterpriseId and the vipIp partner flag are written before the bind whose result depends on
 * them. click() requires every tap to start exactly one activity. assertTitled goes further and
 * launches the target screen with that intent to read its title. BackendRule answers the network
 * calls, which the sign-in test relies on.
 */
package com.example.infoxmed_android.adapter.my.viewbind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.EventRecorder;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.login.LoginActivity;
import com.example.infoxmed_android.activity.my.MovablePosterActivity;
import com.example.infoxmed_android.activity.my.MyCreationHomeActivity;
import com.example.infoxmed_android.activity.my.PersonalSettingsActivity;
import com.example.infoxmed_android.adapter.my.viewholder.AreaViewHolder;
import com.example.infoxmed_android.adapter.my.viewholder.CommonViewHolder;
import com.example.infoxmed_android.adapter.my.viewholder.EntryViewHolder;
import com.example.infoxmed_android.adapter.my.viewholder.HeadViewHolder;
import com.example.infoxmed_android.base.BaseWebViewActivity;
import com.example.infoxmed_android.bean.HomeCustomMenuBean;
import com.example.infoxmed_android.bean.my.MyFragmentBean;
import com.example.infoxmed_android.bean.my.MyFragmentBean.CertificationType;
import com.yf.module_base.util.sp.SpzUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewHolderBinderTest {
    /**
     * The rule wraps every test in this class and provides the backend that the sign-in flow talks
     * to.
     */
    @Rule
    public BackendRule backend = new BackendRule();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Each test gets a fresh resumed activity, which serves as the binder's context and as the
        // recorder of started activities.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The My page rows for a logged-out and a logged-in VIP user, and the screens they open. */
    @Test
    public void myPageRowsForLoggedOutAndLoggedInVipUser() {
        // The first pass is logged out, not VIP, and has no certification.
        MyFragmentBean out = bean(false, false, CertificationType.NONE);
        HeadViewHolder head = new HeadViewHolder(inflate(R.layout.item_my_head));
        AreaViewHolder area = new AreaViewHolder(inflate(R.layout.item_my_area));
        EntryViewHolder entry = new EntryViewHolder(inflate(R.layout.item_my_entry));
        ViewHolderBinder.bindType1Data(activity, head, out);
        ViewHolderBinder.bindType4Data(activity, area, out);
        // The count argument 3 is what tv_number is expected to show.
        ViewHolderBinder.bindType5Data(activity, entry, out, 3);
        assertEquals("登录/注册", head.name.getText().toString());
        // Index 2 of getCompoundDrawables is the end drawable. The logged-out name has none.
        assertNull(head.name.getCompoundDrawables()[2]);
        assertEquals(View.GONE, head.mLinVip.getVisibility());
        assertEquals(View.GONE, head.mReBirthday.getVisibility());
        assertEquals(View.GONE, head.mLinDegreeHolder.getVisibility());
        assertEquals("开通会员", ((TextView) head.mOpenMembershVipView.getChildAt(0)).getText().toString());
        // bean() always sets checkIn to true. Logged out, this shows icon_checkin; in the
        // logged-in pass below, the same flag shows icon_no_checkin.
        assertSame(R.mipmap.icon_checkin, head.mCheckIn.getDrawable());
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, "3"), Arrays.asList(entry.mRegistration.getVisibility(),
                entry.mCertification.getVisibility(), entry.tv_number.getVisibility(), entry.tv_number.getText().toString()));
        // Logged out, every one of these views sends the user to LoginActivity instead of its own
        // screen.
        for (View v : new View[]{head.name, head.mHead, head.ivPromotionCode, area.mMovablePoster, area.mFunction}) {
            assertEquals(LoginActivity.class.getName(), click(v).getComponent().getClassName());
        }
        // The help entry works without login and passes its page address as the url extra.
        assertEquals("https://h5.medapp.example/newLw-h5/#/pdfPage?category=1&isShowTitleBar=1", click(entry.mUsingHelp).getStringExtra("url"));

        // The token is stored before the logged-in pass, and the activity centre link below
        // carries it as a query parameter.
        SpzUtils.putString("token", "tk1");
        MyFragmentBean vip = bean(true, true, CertificationType.DOCTOR);
        head = new HeadViewHolder(inflate(R.layout.item_my_head));
        area = new AreaViewHolder(inflate(R.layout.item_my_area));
        CommonViewHolder common = new CommonViewHolder(inflate(R.layout.item_my_common));
        ViewHolderBinder.bindType1Data(activity, head, vip);
        // The CommonViewHolder is bound only in the logged-in pass, with 5 as the count for its
        // badge.
        ViewHolderBinder.bindType3Data(activity, common, vip, 5);
        ViewHolderBinder.bindType4Data(activity, area, vip);
        assertEquals("张医生", head.name.getText().toString());
        assertSame(R.mipmap.icon_my_name_right, head.name.getCompoundDrawables()[2]);
        assertEquals(View.VISIBLE, head.mLinVip.getVisibility());
        assertEquals("尊享VIP", head.mTvVip.getText().toString());
        assertEquals("会员权益", ((TextView) head.mOpenMembershVipView.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, head.mLinDegreeHolder.getVisibility());
        assertEquals("医生", head.mTvDegreeHolder.getText().toString());
        assertSame(R.mipmap.icon_no_checkin, head.mCheckIn.getDrawable());
        // The grid holds the items outside "我的内容"; the count shows on those that carry one.
        activity.setContentView(common.itemView);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = common.mRecycleCommon;
        // bean() has three menu items, one of them in the group 我的内容, which leaves 2. The first of
        // those has number 1 and shows the passed count 5. The one with number 0 hides its badge.
        assertEquals(2, grid.getAdapter().getItemCount());
        TextView badge = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_common_functions_number);
        assertEquals(Arrays.asList(View.VISIBLE, "5"), Arrays.asList(badge.getVisibility(), badge.getText().toString()));
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_common_functions_number).getVisibility());

        // These checks open the target screen as well, so a wrong title extra fails even if the
        // target class is right.
        assertTitled(click(head.mReBirthday), PersonalSettingsActivity.class, "个人设置");
        assertTitled(click(head.mHead), PersonalSettingsActivity.class, "个人设置");
        assertTitled(click(head.name), MyCreationHomeActivity.class, "我的创作");
        assertTitled(click(area.mMovablePoster), MovablePosterActivity.class, "积分中心");
        assertEquals(BaseWebViewActivity.class.getName(), click(head.ivPromotionCode).getComponent().getClassName());
        Intent centre = click(area.mFunction);
        assertEquals(BaseWebViewActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("https://h5.medapp.example/app-vue-h5pages/#/activity?token=tk1", centre.getStringExtra("url"));
    }

    /** Rules: certification badge per type, enterprise id hides the entries, partner VIP label, no count badge at 0. */
    @Test
    public void certificationEnterpriseIdAndVipLabelRules() {
        // labels[type.ordinal()] is read only for types other than NONE, so the array follows the
        // enum's declared order.
        String[] labels = {"护士", "教学", "研究员", "企业", "药师", "技师", "学生", "医生"};
        for (CertificationType type : CertificationType.values()) {
            HeadViewHolder head = new HeadViewHolder(inflate(R.layout.item_my_head));
            ViewHolderBinder.bindType1Data(activity, head, bean(true, false, type));
            if (type == CertificationType.NONE) {
                assertEquals(View.GONE, head.mLinDegreeHolder.getVisibility());
            } else {
                assertEquals(View.VISIBLE, head.mLinDegreeHolder.getVisibility());
                assertEquals(labels[type.ordinal()], head.mTvDegreeHolder.getText().toString());
            }
        }

        // An empty id and "0" both count as no enterprise and keep the two entries visible. Only
        // E42 hides them. A count of 0 hides tv_number in every case.
        for (String id : new String[]{"", "0", "E42"}) {
            SpzUtils.putString("enterpriseId", id);
            EntryViewHolder entry = new EntryViewHolder(inflate(R.layout.item_my_entry));
            ViewHolderBinder.bindType5Data(activity, entry, bean(true, false, CertificationType.NONE), 0);
            int shown = id.equals("E42") ? View.GONE : View.VISIBLE;
            assertEquals(Arrays.asList(shown, shown, View.GONE), Arrays.asList(entry.mRegistration.getVisibility(),
                    entry.mCertification.getVisibility(), entry.tv_number.getVisibility()));
        }

        // commit() writes synchronously, so the bind that follows already sees the partner flag.
        activity.getSharedPreferences("vipIp", 0).edit().putBoolean("isPartnerIp", true).commit();
        HeadViewHolder head = new HeadViewHolder(inflate(R.layout.item_my_head));
        // A VIP user with the partner flag gets the 认证IP label in FCD7A1. Certification NONE still
        // hides the degree row.
        ViewHolderBinder.bindType1Data(activity, head, bean(true, true, CertificationType.NONE));
        assertEquals("认证IP", head.mTvVip.getText().toString());
        assertEquals(0xFFFCD7A1, head.mTvVip.getCurrentTextColor());
        assertEquals(View.GONE, head.mLinDegreeHolder.getVisibility());

        // common functions without a list leave the grid empty
        MyFragmentBean noList = bean(true, false, CertificationType.NONE);
        ((MyFragmentBean.CommonData) noList.getContentData().get(2)).setData1(null);
        CommonViewHolder common = new CommonViewHolder(inflate(R.layout.item_my_common));
        ViewHolderBinder.bindType3Data(activity, common, noList, 0);
        // With no list, the binder leaves the grid without any adapter, rather than giving it an
        // empty one.
        assertNull(common.mRecycleCommon.getAdapter());
    }

    /** The sign-in stand-in opened from the logged-out head: token from the backend, event 1001, closes. */
    @Test
    public void signInStoresTokenPostsLoginEventAndCloses() throws Exception {
        HeadViewHolder head = new HeadViewHolder(inflate(R.layout.item_my_head));
        ViewHolderBinder.bindType1Data(activity, head, bean(false, false, CertificationType.NONE));
        // The intent from tapping the logged-out name starts LoginActivity, so the screen is built
        // the way the tap would build it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, click(head.name)).setup().get();
        // The recorder is registered before the login tap so it catches event 1001. The finally
        // block unregisters it even if the wait fails.
        EventRecorder events = new EventRecorder();
        events.register();
        try {
            ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000000");
            login.findViewById(R.id.tv_login).performClick();
            // The login screen finishes itself once the token is stored, and waitFor polls until
            // then.
            BackendRule.waitFor(login::isFinishing);
        } finally {
            events.unregister();
        }
        assertTrue(SpzUtils.getString("token").startsWith("token-"));
        assertEquals(Arrays.asList(1001), events.ids());
    }

    /**
     * Builds the bean for one pass: head data always has a name and checkIn set to true, position
     * 1 of contentData is null, and position 2 holds the three menu items.
     */
    private MyFragmentBean bean(boolean login, boolean vip, CertificationType type) {
        MyFragmentBean.HeadData headData = new MyFragmentBean.HeadData();
        headData.setName("张医生");
        headData.setCheckIn(true);
        MyFragmentBean.CommonData commonData = new MyFragmentBean.CommonData();
        // There is one 我的内容 item with number 1, and two 常用功能 items with numbers 1 and 0. The last
        // one is what shows the badge being hidden.
        commonData.setData1(Arrays.asList(menu("我的收藏", "我的内容", 1), menu("我的消息", "常用功能", 1), menu("帮助", "常用功能", 0)));
        MyFragmentBean bean = new MyFragmentBean();
        bean.setContentData(Arrays.asList(headData, null, commonData));
        bean.setLogin(login);
        bean.setVip(vip);
        bean.setCertificationType(type);
        return bean;
    }

    private static HomeCustomMenuBean.DataBean menu(String title, String group, int number) {
        HomeCustomMenuBean.DataBean item = new HomeCustomMenuBean.DataBean();
        item.setTitle(title);
        item.setGroup(group);
        item.setNumber(number);
        return item;
    }

    private View inflate(int layout) {
        // Inflated with a null parent and never attached, so the holders have views to bind
        // without any layout pass.
        return LayoutInflater.from(activity).inflate(layout, null, false);
    }

    private Intent click(View view) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A second read returning null fails the test if one tap started more than one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return intent;
    }

    private void assertSame(int drawableRes, Drawable shown) {
        // ConstantState is compared because each getDrawable call returns a new Drawable instance.
        assertEquals(ContextCompat.getDrawable(activity, drawableRes).getConstantState(), shown.getConstantState());
    }

    private static void assertTitled(Intent intent, Class<? extends Activity> screen, String title) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(title, ((TextView) opened.findViewById(R.id.title_text)).getText().toString());
    }
}
