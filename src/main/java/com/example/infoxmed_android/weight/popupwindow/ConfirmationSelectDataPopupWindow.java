/*
 * Bottom sheet that lets the user tick data sources, shown in grouped rows, and pick one of two
 * search modes, then reports the keys of the ticked sources. onCreate builds the views, loads the
 * groups from the bundled confirmable raw JSON into dataList, and gives that same list to the
 * group adapter. Tick state lives on the beans, so the confirm button walks the same list again to
 * collect it. The mode menu is built from INTERNAL_DATA, and selectedIndex is shared between the
 * click handlers and the styling pass. Results leave only through the onListener passed to
 * setListener.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.ConfirmationSelectDataGroupAdapter;
import com.example.infoxmed_android.bean.home.ConfirmationSelectDataBean;
import com.example.infoxmed_android.weight.ItemDecorationPowerful;
import com.example.infoxmed_android.weight.SearchModeSelectorView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.BottomPopupView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationSelectDataPopupWindow extends BottomPopupView implements SearchModeSelectorView.OnModeSelectedListener {

    private RecyclerView mSelectRecycle;
    private TextView mBtSure;
    private List<ConfirmationSelectDataBean> dataList;
    /**
     * Earlier selection as a JSON array of objects with a "title" key; when non-empty,
     * getConfirmable uses it to pre-tick matching children. It is a different value from the local
     * json read from the raw resource.
     */
    String json;
    private LinearLayout expandedMenu;
    /**
     * Chooses the mode highlighted when the menu is built: 0 selects the first entry, 1 the
     * second, and any other value keeps selectedIndex at its default of 0.
     */
    private int templateModel;

    /**
     * 选择状态（true表示可确认，false表示不可确认）
     */
    private boolean isEnable = true;

    /**
     * Index into INTERNAL_DATA and into the children of expandedMenu, which are added in the same
     * order.
     */
    private int selectedIndex = 0;



    public static class ModeBean {
        public String title;
        public String subtitle;

        public ModeBean(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * 内置数据列表
     *
     */
    public static final List<SearchModeSelectorView.ModeBean> INTERNAL_DATA = new ArrayList<SearchModeSelectorView.ModeBean>() {{
        // Order matters: menu position i is styled with entry i, and the index passed to
        // onModeSelected is this position.
        add(new SearchModeSelectorView.ModeBean("In 2.0 深度", "精准拆解，多轮思考"));
        add(new SearchModeSelectorView.ModeBean("In 2.5 广域", "海量搜索，适合大部分情况"));
    }};

    /**
     * Both methods have empty defaults, so a caller overrides only the callbacks it needs.
     */
    public interface onListener{
        default void OnListener(List<String> select){

        }
        default void onModeSelected(int newIndex){

        }
    }
    /**
     * Rebuilds the mode menu from scratch, so calling it again leaves no duplicate rows. Each row
     * is first styled with the current selectedIndex. The switch on templateModel then restyles
     * every row once the final index is known.
     */
    private void renderMenuItems() {
        expandedMenu.removeAllViews();



        for (int i = 0; i < INTERNAL_DATA.size(); i++) {
            SearchModeSelectorView.ModeBean itemData = INTERNAL_DATA.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_mode, expandedMenu, false);
            updateItemStyle(itemView, i == selectedIndex, itemData);

            // setPadding replaces all four paddings, so the second row loses any left, right or
            // bottom padding from its layout and gets only a 16dp top gap.
            if (i == 1) {
                itemView.setPadding(0, ConvertUtils.dp2px(16), 0, 0);
            }

            final int currentIndex = i;
            // Restyles the rows, calls the popup's toggle(), then reports the new index. The
            // listener is told even when the tapped row was already selected.
            itemView.setOnClickListener(v -> {
                selectedIndex = currentIndex;
                refreshListUI();
                toggle();
                // 回调给外部
                if (listener != null) {
                    listener.onModeSelected(currentIndex);
                }
            });
            expandedMenu.addView(itemView);
        }
        // Example: templateModel 1 sets selectedIndex to 1, and refreshListUI colours the second
        // row and shows its check icon.
        switch (templateModel){
            case 0:
                selectedIndex = 0;
                refreshListUI();
                break;
            case 1:
                selectedIndex = 1;
                refreshListUI();
                break;
        }
    }

    /**
     * Walks the inflated rows rather than INTERNAL_DATA. Row i must match entry i, which
     * renderMenuItems guarantees by adding them in list order.
     */
    private void refreshListUI() {
        for (int i = 0; i < expandedMenu.getChildCount(); i++) {
            View child = expandedMenu.getChildAt(i);
            updateItemStyle(child, i == selectedIndex, INTERNAL_DATA.get(i));
        }
    }

    private void updateItemStyle(View itemView, boolean isSelected, SearchModeSelectorView.ModeBean data) {
        TextView title = itemView.findViewById(R.id.item_title);
        TextView subtitle = itemView.findViewById(R.id.item_subtitle);
        ImageView check = itemView.findViewById(R.id.item_check_icon);
        title.setText(data.title);
        subtitle.setText(data.subtitle);
        title.setTextColor(isSelected ? ContextCompat.getColor(getContext(), R.color.color_4485FC) : ContextCompat.getColor(getContext(), R.color.color_121826));
        subtitle.setTextColor(isSelected ? ContextCompat.getColor(getContext(), R.color.color_4485FC) : ContextCompat.getColor(getContext(), R.color.color_121826));
        // INVISIBLE rather than GONE keeps the icon's space, so rows don't shift when the
        // selection moves.
        check.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }
    private onListener listener;


    /**
     * Needed by the SearchModeSelectorView listener interface; mode changes here go through the
     * row clicks in renderMenuItems instead.
     */
    @Override
    public void onModeSelected(int newIndex, SearchModeSelectorView.ModeBean newData) {

    }

    public ConfirmationSelectDataPopupWindow(@NonNull Context context) {
        super(context);
    }

    public ConfirmationSelectDataPopupWindow(@NonNull Context context, int templateModel) {
        super(context);
        this.templateModel = templateModel;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // initView must run first because initData attaches a listener to mBtSure. The adapter is
        // set last because getConfirmable is what fills dataList. If the resource cannot be read
        // or parsed, dataList stays null and the adapter receives null.
        initView();
        initData();
        mSelectRecycle.setAdapter(new ConfirmationSelectDataGroupAdapter(dataList));
    }

    private void initView() {
        mSelectRecycle = findViewById(R.id.select_recycle);

        expandedMenu = findViewById(R.id.expanded_menu);

        ImageView imgDismiss = findViewById(R.id.iv_dismiss);
        mBtSure = findViewById(R.id.bt_sure);


        imgDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        mSelectRecycle.addItemDecoration(new ItemDecorationPowerful(DividerItemDecoration.VERTICAL, ContextCompat.getColor(getContext(), R.color.color_F1F1F1), ConvertUtils.dp2px(1), true));
        mSelectRecycle.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));


        // 渲染动态菜单项
        renderMenuItems();
        // 根据 isEnable 状态设置按钮样式
        if (isEnable) {
            mBtSure.setEnabled(true);
            mBtSure.setBackgroundResource(R.drawable.bg_button_enabled);
        } else {
            mBtSure.setEnabled(false);
            mBtSure.setBackgroundResource(R.drawable.bg_button_disabled);
        }


    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_database;
    }

    private void initData() {


        getConfirmable();


        mBtSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects every ticked child across all groups in group order. Example: group A
                // with x ticked and y not, and group B with z ticked, gives the keys [x, z]. If
                // nothing is ticked, or no listener is set, nothing happens and the popup stays
                // open.
                if (dataList != null && !dataList.isEmpty()) {
                    List<ConfirmationSelectDataBean.DataBean> selectedList = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        for (int j = 0; j < dataList.get(i).getSelectDataBeans().size(); j++) {
                            if (dataList.get(i).getSelectDataBeans().get(j).isSelected()) {
                                selectedList.add(dataList.get(i).getSelectDataBeans().get(j));

                            }
                        }
                    }
                    if (!selectedList.isEmpty()) {

                        if (listener != null) {
                            // The popup is dismissed before the listener receives the keys.
                            dismiss();


                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < selectedList.size(); i++) {
                                list.add(selectedList.get(i).getKey());
                            }
                            listener.OnListener(list);
                        }
                    }
                }

            }
        });

    }




    /**
     * Reads the raw resource line by line and joins the lines without separators. For JSON this
     * only drops whitespace. On a read failure json stays empty and the method returns, leaving
     * dataList null.
     */
    private void getConfirmable() {

        String json = "";
        try (InputStream is = getResources().openRawResource(R.raw.confirmable);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            json = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("getConfirmable", "读取 confirmable.json 失败", e);
        }

        if (TextUtils.isEmpty(json)) {
            Log.w("getConfirmable", "读取的 JSON 字符串为空");
            return;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ConfirmationSelectDataBean>>() {}.getType();
            // Gson builds the group list and each group's child beans; a syntax error is caught
            // below and only logged.
            dataList = gson.fromJson(json, type);

            if (dataList != null && !dataList.isEmpty()) {
                List<ConfirmationSelectDataBean.DataBean> beans = new ArrayList<>();
                // With no earlier selection, the tick states are left as Gson parsed them from the
                // resource.
                if (StringUtils.isEmpty(this.json)) {
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(this.json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ConfirmationSelectDataBean.DataBean bean = new ConfirmationSelectDataBean.DataBean();
                            // getString throws JSONException when an element has no "title". That
                            // exception, like a malformed array, is rethrown below as a
                            // RuntimeException rather than logged.
                            bean.setTitle(jsonObject.getString("title"));
                            beans.add(bean);
                        }

                        Set<String> selectedTitles = new HashSet<>();
                        for (ConfirmationSelectDataBean.DataBean bean : beans) {
                            selectedTitles.add(bean.getTitle());
                        }

                        for (ConfirmationSelectDataBean parent : dataList) {
                            for (ConfirmationSelectDataBean.DataBean child : parent.getSelectDataBeans()) {
                                // Matching is by title alone. Every child is set explicitly, so
                                // any child whose title is not in the set is unticked, and
                                // children sharing a title are ticked together.
                                child.setSelected(selectedTitles.contains(child.getTitle()));
                            }
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                Log.w("getConfirmable", "数据为空或解析失败");
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Log.e("getConfirmable", "JSON 解析异常", e);
        }
    }


    @Override
    protected int getMaxHeight() {
        int screenHeight = ScreenUtils.getScreenHeight();
        // Keeps 120dp clear above the sheet; for example, a 2400px screen at density 3 gives 2400
        // - 360 = 2040px.
        return screenHeight - ConvertUtils.dp2px(120);
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }
}
