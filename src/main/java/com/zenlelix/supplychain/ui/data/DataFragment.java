/*
 * Runs a data home screen with a flipper of notice titles and two grids of menu entries that open
 * other screens. loadData sends two requests tagged 1 and 2, and onResult acts on the tag. Tag 1
 * fills the flipper with article titles. Tag 2 reads the user's company and, when company_state is
 * "1", requests the company type list as tag 3. Tag 3 sets isProcessingFactory from the matching
 * type name. That flag controls the third entry of the data grid. Every grid tap first checks for
 * a user token and logs out if there is none.
 */
package com.zenlelix.supplychain.ui.data;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.adapter.BaseListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.common.BaseApplication;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.WebFrag;
import com.zenlelix.supplychain.ui.data.bean.TopMessageBean;
import com.zenlelix.supplychain.ui.home.SearchActivity;
import com.zenlelix.supplychain.ui.home.SearchFragment;
import com.zenlelix.supplychain.ui.logistics.LogisticsListFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFragment extends BaseRequestFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the company type id from the tag 2 response. Tag 3 compares type entries against it,
     * so it must be stored before the type list is handled.
     */
    private String companyTypeId;
    private ViewFlipper marqueeFlipper;
    /**
     * Starts as false, so the controlled menu entry shows the notice until a tag 3 response sets
     * the flag.
     */
    private boolean isProcessingFactory = false;

    @Override
    public void onResult(String result, int disposable, Object... flags) {
        // disposable is the tag passed as the last argument to request, which tells which of the
        // three responses arrived.
        switch (disposable) {
            case 1:
                TopMessageBean bean = new Gson().fromJson(result, TopMessageBean.class);
                if (bean != null && bean.getResult() != null) {
                    // Old notices are removed first, so a second load replaces the titles instead
                    // of adding to them.
                    marqueeFlipper.removeAllViews();
                    for (final TopMessageBean.ResultBean resultBean : bean.getResult()) {
                        View marqueeView = LayoutInflater.from(getContext()).inflate(R.layout.lay_marquee_textview, null);
                        TextView tvNotice = marqueeView.findViewById(R.id.tv_notice);
                        tvNotice.setText(resultBean.getArticle_title());
                        tvNotice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the article body in a WebFrag with its title. The final
                                // resultBean lets each listener keep its own article.
                                addFragment(new WebFrag()
                                        .withArguments(new String[]{"s_web_body", "s_flex_title", "b_web_close"},
                                                new Object[]{resultBean.getArticle_body(), resultBean.getArticle_title(), false}), true);
                            }
                        });
                        marqueeFlipper.addView(marqueeView);
                    }
                }
                break;
            case 2:
                Map<String, Object> map = JsonUtil.parseObject(result);
                // map now points to the inner result object, which holds the company fields read
                // below.
                map = (Map<String, Object>) map.get("result");
                companyTypeId = DataUtil.asString(map.get("company_type_id"));
                // Types are only fetched when company_state is "1"; otherwise isProcessingFactory
                // is set back to false.
                if (DataUtil.asString(map.get("company_state")).equals("1")) {
                    // Requests the type list with no parameters under tag 3.
                    request(ApiUrls.buildUrl("companyTypeList"), 0, null, 3);
                } else {
                    isProcessingFactory = false;
                }
                break;
            case 3:
                map = JsonUtil.parseObject(result);
                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("result");
                // Only an entry whose id equals companyTypeId changes the flag. With no match the
                // flag keeps its earlier value, and with several matches the last one decides.
                for (Map<String, Object> data : list) {
                    if (DataUtil.asString(data.get("company_type_id")).equals(companyTypeId)) {
                        if (DataUtil.asString(data.get("company_type_name")).contains("加工厂") ||
                                DataUtil.asString(data.get("company_type_name")).contains("屠宰厂")) {
                            isProcessingFactory = true;
                        } else {
                            isProcessingFactory = false;
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void initView() {
        // Hides the framework title bar on this screen.
        getFlexibleBar().setVisibility(View.GONE);

    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The flipper is looked up here; tag 1 responses in onResult fill it.
        marqueeFlipper = findView(R.id.vf);

        MenuAdapter adapter = new MenuAdapter(getContext());
        ((GridView) findView(R.id.gv_data)).setAdapter(adapter);
        ((GridView) findView(R.id.gv_data)).setOnItemClickListener(this);

        // Each menu entry is a map with text, icon and a target class. MenuAdapter reads text and
        // icon, and the click handlers read class.
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        map.put("text", "行情走势");
        map.put("icon", R.drawable.ic_quotes_trend);
        map.put("class", PriceTrendFragment.class);
        data.add(map);

        map = new HashMap<>();
        map.put("text", "品项排行");
        map.put("icon", R.drawable.ic_data_condition);
        map.put("class", ItemRankingFragment.class);
        data.add(map);

        map = new HashMap<>();
        map.put("text", "厂商直供");
        map.put("icon", R.drawable.ic_data_company_supply);
        map.put("class", DataCompanySupplyFragment.class);
        data.add(map);

        // The order of adds sets the positions: DataCompanySupplyFragment is third, so it is
        // position 2, which onItemClick checks.
        adapter.setData(data, true);

        MenuAdapter adapter2 = new MenuAdapter(getContext());
        ((GridView) findView(R.id.gv_tools)).setAdapter(adapter2);
        ((GridView) findView(R.id.gv_tools)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same token check as onItemClick, but no position in this grid depends
                // on isProcessingFactory.
                if (isAnyEmpty(getUserToken())) {
                    logout();
                    return;
                } else {
                    Object c = ((Map<String, Object>) parent.getItemAtPosition(position)).get("class");
                    Class act = DataAct.class;
                    if (c.equals(SearchFragment.class)) {
                        act = SearchActivity.class;
                    }
                    // Passes the chosen class under ultimate_jump_class together with the jump key
                    // to the launched activity.
                    launchActivity(act,
                            new String[]{"what_ultimate_key", "ultimate_jump_class"},
                            new Object[]{"key_ultimate_frag_jump", c},
                            false);
                }

            }
        });

        List<Map<String, Object>> data2 = new ArrayList<>();
        map = new HashMap<>();
        map.put("text", "店铺数据");
        map.put("icon", R.drawable.ic_data_mine);
        map.put("class", OwnDataFragment.class);
        data2.add(map);

        map = new HashMap<>();
        map.put("text", "物流发布");
        map.put("icon", R.drawable.ic_data_logistics);
        map.put("class", LogisticsListFrag.class);
        data2.add(map);

        map = new HashMap<>();
        map.put("text", "涨跌排行");
        map.put("icon", R.drawable.ic_data_priceperformance);
        map.put("class", PricePerformanceFragment.class);
        data2.add(map);

        adapter2.setData(data2, true);

        int[] ids = {R.id.lin};
        setOnClickListenerByIds(this, ids);

    }

    @Override
    public void loadData() {
        super.loadData();
        ParamMap paramMap = new ParamMap();
        // Buyer mode and the other mode ask for different article classes for the notices.
        if (BaseApplication.isBuyerMode()) {
            paramMap.put("article_class_id", "14");
        } else {
            paramMap.put("article_class_id", "17");
        }
        // Notices are requested under tag 1, which onResult uses to fill the flipper.
        request(ApiUrls.buildUrl("articleList"), 0, paramMap, 1);
        // Company info is requested under tag 2, which starts the chain that sets
        // isProcessingFactory.
        request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 2);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a user token a tap logs out instead of opening anything.
        if (isAnyEmpty(getUserToken())) {
            logout();
            return;
        } else {
            Object c = ((Map<String, Object>) parent.getItemAtPosition(position)).get("class");
            Class act = DataAct.class;
            if (c.equals(SearchFragment.class)) {
                act = SearchActivity.class;
            }
            // the third entry only opens for processing and slaughter plants
            if (position == 2) {
                if (isProcessingFactory) {
                    launchActivity(act,
                            new String[]{"what_ultimate_key", "ultimate_jump_class"},
                            new Object[]{"key_ultimate_frag_jump", c},
                            false);
                } else {
                    // If the flag is not set, a long toast is shown and nothing opens.
                    Toast.makeText(getContext(), "此功能名额陆续开放中......", Toast.LENGTH_LONG).show();
                }
            } else {
                launchActivity(act,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", c},
                        false);
            }
        }
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage msg) {
        super.onReceivedEventMessageWithMain(msg);
        // reload the company info when this event arrives
        if (msg.getFlag() == 800008) {
            // Uses tag 2 again, so the type lookup and isProcessingFactory are worked out anew.
            request(ApiUrls.buildUrl("companyInfo"), new ParamMap(new String[]{"user_token"}, new String[]{getUserToken()}), 2);
        }
    }

    /**
     * List adapter shared by both grids. It binds the text into text1 and the icon drawable into
     * iv_img, with lay_data_item for every row.
     */
    private class MenuAdapter extends BaseListAdapter<Map<String, Object>> {

        MenuAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(Map<String, Object> data,
                                ListViewHolder holder, int pos, int type) {
            holder.setText(android.R.id.text1, data.get("text"));
            holder.loadImage(data.get("icon"), R.id.iv_img, ImageSource.DRAWABLE);
        }

        @Override
        protected int getLayoutRes(int pos) {
            return R.layout.lay_data_item;
        }
    }
}
