/*
 * Adapts a list of group items, plus a map from group index to child items, for an
 * ExpandableListView. Rows of both kinds are built through CommonViewHolder.obtain and handed to
 * bindGroupView or bindChildView. All groups share one layout and all children share another. The
 * adapter keeps the very collections given to its constructor, and setData empties and refills
 * those same collections before notifying.
 */
package com.quavitec.bzframeworkcomponent.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 通用分组GroupAdapter适配器.
 *
 * @see BaseExpandableListAdapter
 */
public abstract class GroupedListAdapter<Data> extends BaseExpandableListAdapter {

    protected final Context context;

    private final List<Data> groups;
    private final Map<Integer, List<Data>> childMap;
    private final int groupLayoutRes;
    private final int childLayoutRes;
    private final LayoutInflater inflater;

    /**
     * groups and childMap must be non-null and mutable: getGroupCount reads groups directly and
     * setData clears both. Because they are stored by reference, the caller's own collections
     * change when setData runs.
     */
    public GroupedListAdapter(Context context,
                              List<Data> groups,
                              Map<Integer, List<Data>> childMap,
                              int groupLayoutRes,
                              int childLayoutRes) {
        this.context = context;
        this.groups = groups;
        this.childMap = childMap;
        this.groupLayoutRes = groupLayoutRes;
        this.childLayoutRes = childLayoutRes;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry counts as having 0 children.
        return childMap.get(groupPosition) == null ? 0 : childMap.get(groupPosition).size();
    }

    @Override
    public Data getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Data getChild(int groupPosition, int childPosition) {
        // No null check: the group must have a map entry, which holds whenever getChildrenCount
        // returned more than 0.
        return childMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within a group even
        // though hasStableIds returns true.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // getGroupType and getChildType are not overridden here, so BaseExpandableListAdapter's
        // default type 0 is used unless a subclass changes it.
        final int type = getGroupType(groupPosition);
        final CommonViewHolder h = obtainHolder(
                groupPosition, convertView, parent, groupLayoutRes, type
        );

        Data data = getGroup(groupPosition);
        // isExpanded is passed as the groupExpandable argument.
        bindGroupView(data, h, groupPosition, isExpanded);

        return h.getView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final int type = getChildType(groupPosition, childPosition);
        final CommonViewHolder h = obtainHolder(
                childPosition, convertView, parent, childLayoutRes, type
        );

        Data data = getChild(groupPosition, childPosition);
        bindChildView(data, h, groupPosition, childPosition, isLastChild);

        return h.getView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child click events are delivered.
        return true;
    }

    public void setData(List<Data> groups, Map<Integer, List<Data>> childMap) {
        this.groups.clear();
        this.childMap.clear();

        if (groups != null) {
            this.groups.addAll(groups);
        }
        if (childMap != null) {
            this.childMap.putAll(childMap);
        }

        notifyDataSetChanged();
    }

    private CommonViewHolder obtainHolder(int position, View convertView,
                                          ViewGroup parent, int layoutRes,
                                          int viewType) {
        // No adapter is passed, so holders built here carry a null adapter.
        return CommonViewHolder.obtain(
                position,
                inflater,
                convertView,
                parent,
                layoutRes,
                null,
                viewType
        );
    }

    protected abstract void bindGroupView(Data group,
                                          CommonViewHolder holder,
                                          int groupPosition,
                                          boolean groupExpandable);

    /**
     * 对每个Child项进行子View处理.
     */
    protected abstract void bindChildView(Data group,
                                          CommonViewHolder holder,
                                          int groupPosition,
                                          int childPosition,
                                          boolean isLastChild);
}
