/*
 * Tracks the next page number for a paged list and feeds each JSON response into a refreshable
 * list fragment. loadList reads rows from a top-level "result" array, and loadNestedList reads
 * them from "result"."list". Both clear the list on page 1 and show a failure when there are no
 * rows; otherwise they append the rows and advance the page. getPage supplies the number for the
 * next request, and reset restarts at page 1 and triggers a reload.
 */
package com.zenlelix.supplychain.ui.common;

import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 分页处理加载
 */

public class PageLoader {

    /**
     * One-based; after each non-empty response it points at the page to request next.
     */
    private int page = 1;

    public void loadList(RefreshRecyclerFragment fragment, String result,
                         int code, Object... data) {
        Map<String, Object> adapterDatas = JsonUtil.toMap(result);
        List<Map<String, Object>> subAdapterDatas =
                (List<Map<String, Object>>) adapterDatas.get("result");
        if (page == 1) // a first page replaces what a reload or a new filter leaves
            fragment.clearData();
        if (EmptyCheck.isEmpty(subAdapterDatas)) {
            fragment.showFailure(result, code, data);
        } else {
            // During a pull-to-refresh the count restarts, so if page was 5 it becomes 1 and then
            // 2 after the increment below, making page 2 the next request.
            if (fragment.isRefreshing()) {
                page = 1;
                fragment.disableLoadMore();
                fragment.notifyDataChanged();
            }
            page++;
            fragment.setListData(subAdapterDatas);
        }
    }

    public void loadNestedList(RefreshRecyclerFragment fragment, String result,
                               int code, Object... data) {
        Map<String, Object> adapterDatas = JsonUtil.toMap(result);
        Map<String, Object> adapterDatas1 =
                (Map<String, Object>) adapterDatas.get("result");
        List<Map<String, Object>> subAdapterDatas =
                (List<Map<String, Object>>) adapterDatas1.get("list");
        if (page == 1) // a first page replaces what a reload or a new filter leaves
            fragment.clearData();
        if (EmptyCheck.isEmpty(subAdapterDatas)) {
            fragment.showFailure(result, code, data);
        } else {
            if (fragment.isRefreshing()) {
                page = 1;
                fragment.disableLoadMore();
                fragment.notifyDataChanged();
            }
            page++;
            fragment.setListData(subAdapterDatas);
        }
    }

    public String getPage() {
        return String.valueOf(page);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void reset(RefreshRecyclerFragment fragment) {
        page = 1;
        fragment.loadData();
    }
}
