/*
 * Category browser with a list of top-level categories beside a sticky three-column grid of their
 * sub-categories. loadData requests the category tree, and onResult parses it into categories and
 * flattens it on a worker thread. The handler then stores the flattened lists in subCategories,
 * shows the first one in the grid and fills the side list with categories. Tapping a side-list row
 * swaps the grid to that row's list, and tapping a grid cell opens ShoppingAct hosting
 * GoodsListFrag with that cell's class id and name.
 */
package com.zenlelix.supplychain.ui.category;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavitec.bzframeworkcomponent.gridview.adapter.BaseGridAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.BaseListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ListViewHolder;
import com.quavitec.bzframeworkcomponent.listview.adapter.SimpleListAdapter;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageSource;
import com.quavitec.bzframeworkui.StickyGridFragment;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.BrowseHistoryFrag;
import com.zenlelix.supplychain.ui.home.InteractiveMessageFrag;
import com.zenlelix.supplychain.ui.home.SearchActivity;
import com.zenlelix.supplychain.ui.home.SearchFragment;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends StickyGridFragment<BaseGridAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener, AdapterView.OnItemClickListener {


    @Override
    public void onResult(final String result, int method, Object... params) {
        // The response's result entry is a list of top-level category maps; it is stored here so
        // that both the worker thread and the handler can read it.
        categories = (List) JsonUtil.parse(result).get("result");
        final List<List<Map<String, Object>>> built = new ArrayList<>();
        // 在后台线程中把每个一级分类下的三级分类合并成一个列表
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Each top-level map holds groups under threeClass, and each group holds its items
                // under threeClass again, so a category with groups of 3 and 2 items becomes one
                // list of 5. Lists are added in category order, so index i in built matches index
                // i in categories.
                for (Map map : categories) {
                    List list = new ArrayList<>();
                    for (Map group : (List<Map>) map.get("threeClass")) {
                        list.addAll((List) group.get("threeClass"));
                    }
                    built.add(list);
                }
                // Sending the result to the handler moves it back to the handler's thread, where
                // the views are updated; 100 is the code that the handler checks.
                handler.obtainMessage(100, built).sendToTarget();
            }
        }.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.lay_category;
    }



	@Override
	public int getItemType(int idx) {
		return R.layout.lay_category_content_item;
	}

    @Override
    public void loadData() {
        // class_id 0 requests the whole tree, and onResult handles the response.
        request(ApiUrls.buildUrl("oneClassAndClass"), new ParamMap(new String[]{"class_id"}, new String[]{"0"}));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setNumColumns(3);
        super.initData(savedInstanceState);
        ListView lv = findView(R.id.lv);
        // Starts empty; the handler fills it with categories once the flattened lists are ready.
        lv.setAdapter(new CategoryAdapter(getContext(), new ArrayList<>()));
        lv.setOnItemClickListener(this);
        // The same listener serves both the side list and the grid, and onItemClick tells them
        // apart by view type.
        setOnItemClickListener(this);
		getFlexibleBar().setVisibility(View.GONE);
        ViewUtil.setSize(findView(R.id.rl_search), -1, 60.0f);
        setOnClickListeners(this, new View[]{findView(R.id.rl_search), findView(R.id.iv_msg), findView(R.id.iv_history)});
	}

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.lay_category_content_header_item;
	}

	@Override
	protected void onBindItem(Map<String, Object> map, ListViewHolder holder, int section, int position) {
		holder.setText(R.id.tv, map.get("class_name"));
		// class_icon is loaded over HTTP, and the square drawable is shown while loading and on
		// error.
		ImageLoader2.getInstance().display(map.get("class_icon"), (ImageView) holder.getView(R.id.iv_img), ImageSource.HTTP, null, R.drawable.ic_image_square, R.drawable.ic_image_square);
	}

	@Override
	protected long getItemId(Map<String, Object> map, int section) {
		// The item's class_top_id, converted to long, is returned as its id to the sticky grid.
		return DataUtil.toLong(map.get("class_top_id"));
	}

	@Override
	protected void onBindStickyHeader(Map<String, Object> map, ListViewHolder holder) {
		holder.setText(R.id.tv, map.get("class_top_name"));
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Map<String,String> map = (Map<String,String>)parent.getItemAtPosition(position);
		if (parent instanceof GridView) {

            launchActivity(ShoppingAct.class,
                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_class_id", "s_class_name"}, new Object[]{"key_ultimate_frag_jump",
                            GoodsListFrag.class, map.get("class_id"), map.get("class_name")
                    }, false);





		} else {
			((SimpleListAdapter) parent.getAdapter()).setSelectedPosition(position);
            // position indexes subCategories directly, which lines up with the side list because
            // both were built in the same order; the row is highlighted first, then the grid is
            // scrolled back to its top.
            setData(subCategories.get(position), true);
			getListView().setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {

        // Rapid repeat taps are ignored, and without a user token the user is logged out before
        // any screen opens.
        if(TimeUtils.isFastClick()){return ;}
        if (isAnyEmpty(getUserToken())) { logout(); return; }

        // Each button opens ShoppingAct or SearchActivity, passing under ultimate_jump_class the
        // fragment class to host.
        switch (v.getId()) {
            case R.id.iv_history://浏览历史

                launchActivity(ShoppingAct.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump",
                                BrowseHistoryFrag.class
                        }, false);
                break;
            case R.id.iv_msg://互动消息

                launchActivity(ShoppingAct.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump",
                                InteractiveMessageFrag.class
                        }, false);
                break;
            case R.id.rl_search:

                launchActivity(SearchActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump",
                                SearchFragment.class
                        }, false);
                break;
        }
    }

    private List<Map<String, Object>> categories;
    private List<List<Map<String, Object>>> subCategories;
    /**
     * Created together with the fragment, so handleMessage runs on the fragment's thread rather
     * than on the worker's.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                subCategories = (List<List<Map<String, Object>>>) msg.obj;
                // Shows the first category by default. An empty result list shows an empty grid.
                setData(subCategories.isEmpty() ? new ArrayList<Map<String, Object>>() : subCategories.get(0), true);
                BaseListAdapter adapter = (BaseListAdapter) ((ListView) findView(R.id.lv)).getAdapter();
                adapter.setData(categories, true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending result so that the handler does not touch views after the fragment
            // is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void onEmpty() {

    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    private class CategoryAdapter extends SimpleListAdapter<Map<String, String>> {

        CategoryAdapter(Context context, List<Map<String, String>> data) {
            super(context);
            setData(data);
        }

        @Override
        protected int getLayoutRes(int type) {
            return R.layout.lay_simple_icon_textview;
        }

        @Override
        protected void bindView(Map<String, String> item, ListViewHolder holder, int type, boolean selected) {
            // The selected row gets a grey background, theme-coloured text and a visible indicator
            // (0 is VISIBLE); other rows get white, dark text and a hidden indicator (8 is GONE).
            if(selected){
                holder.setBackgroundColor(holder.getView(), getResColor(R.color.color_eeeeee));
                holder.setTextColor(android.R.id.text1,getResColor(R.color.color_theme));
                holder.setVisibility(R.id.iv_img,0);
            }else{
                holder.setBackgroundColor(holder.getView(),Color.WHITE);
                holder.setTextColor(android.R.id.text1,getResColor(R.color.color_333333));
                holder.setVisibility(R.id.iv_img,8);
            }
            holder.setText(android.R.id.text1, item.get("class_name"));
        }
    }
}
