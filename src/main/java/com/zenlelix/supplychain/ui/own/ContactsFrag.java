/*
 * Lists the user's company contacts in a pull-to-refresh list and lets the user make one the
 * default, edit or delete it, add a new one, or pick one for a calling fragment. loadData requests
 * the list, and the default branch of onResult fills the rows. A refresh follows each delete
 * (request code 1), each set-default (code 2) and each event named after ModifyContactFragment.
 * The add row is built in code beneath the list by onCreateCustomView and gets its click listener
 * in initData. Editing and adding both open ModifyContactFragment through OwnActivity, with
 * "s_del" set to "2" for an existing row and "1" for a new one.
 */
package com.zenlelix.supplychain.ui.own;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.net.ParamMap;
import com.quavitec.bzframeworkcomponent.listview.ListRefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerBaseAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.RecyclerViewHolder;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ContactsFrag extends RefreshRecyclerFragment<RecyclerBaseAdapter<Map<String, Object>>, Map<String, Object>>
        implements ListRefreshListener, RecyclerBaseAdapter.ItemBinder<Map<String, Object>>
{

    /**
     * Overwritten on every bind, so it holds the company name of the last row bound. It stays null
     * until a row has been bound, and the add button passes that value on.
     */
    private String companyName;

    @Override
    protected void initView() {

    }

    @Override
    protected void onBindItem(final Map<String, Object> item, final RecyclerViewHolder holder, int position) {
        holder.setText(R.id.tv_add_contacts_company_name, item.get("company_name"));
        // Each bound row overwrites this field, so it ends up with the company name of whichever
        // row the list bound last.
        companyName = DataUtil.asString(item.get("company_name"));
        holder.setText(R.id.tv_add_contacts_name, item.get("company_contacts_user"));
        holder.setText(R.id.tv_add_contacts_phone_num, item.get("company_contacts_phone"));
        // An id of "-1" marks the default contact
        if (DataUtil.asString(item.get("id")).equals("-1")) {
            holder.setImageResource(R.id.iv_add_contacts_check, R.drawable.ic_btn_selected);
        } else {
            // Holders are reused, so the image must be cleared here, or a reused row could keep
            // the check mark of an earlier default row.
            holder.<ImageView>getView(R.id.iv_add_contacts_check).setImageDrawable(null);
        }
        holder.setOnClickListener(R.id.lin_add_contacts_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends this row's id with default "-1" to make it the default contact, and
                // request code 2 makes onResult reload the list.
                request(ApiUrls.buildUrl("saveCompanyContacts"), new ParamMap(
                        new String[] {
                                "user_token",
                                "contacts_user",
                                "contacts_phone",
                                "contacts_id",
                                "default"
                        }, new String[] {
                                getUserToken(),
                                DataUtil.asString(item.get("company_contacts_user")),
                                DataUtil.asString(item.get("company_contacts_phone")),
                                DataUtil.asString(item.get("id")),
                                "-1"
                        }), 2);
            }
        });
        holder.setOnClickListener(R.id.lin_add_contacts_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's name, contact person, phone and id with "s_del" "2". The add
                // button opens the same fragment with "1" and only the company name.
                launchActivity(OwnActivity.class,
                        new String[]{
                                "what_ultimate_key",
                                "ultimate_jump_class",
                                "s_company_name",
                                "s_company_contacts_user",
                                "s_company_contacts_phone",
                                "s_del",
                                "s_id",
                        }, new Object[] {
                                "key_ultimate_frag_jump",
                                ModifyContactFragment.class,
                                item.get("company_name"),
                                item.get("company_contacts_user"),
                                item.get("company_contacts_phone"),
                                "2",
                                DataUtil.asString(item.get("id")),
                        }, false);
            }
        });
        holder.setOnClickListener(R.id.lin_add_contacts_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs both an adapter position above 1 and an id other than "-1". For
                // example, a row at position 1, or any row with id "-1", only shows the message
                // instead.
                if (holder.getAdapterPosition() > 1 && !DataUtil.asString(item.get("id")).equals("-1")) {
                    request(ApiUrls.buildUrl("delCompanyContacts"), new ParamMap(
                            new String[]{"user_token", "contacts_id"},
                            new String[]{getUserToken(), DataUtil.asString(item.get("id"))}), 1);
                } else {
                    logMessage("默认地址不允许删除！");
                }
            }
        });
    }

    @Override
    public void onResult(final String jsonStr, final int requestCode, final Object... args) {
        switch (requestCode) {
            case 1:
                // Code 1 is the delete reply: the server's "msg" is shown and then the list is
                // reloaded.
                final Object message = JsonUtil.parse(jsonStr).get("msg");
                logMessage(DataUtil.asString(message));
                refreshData();
                break;
            case 2:
                refreshData();
                break;
            default:
                // loadData passes no request code, so the list reply lands in this default branch.
                final List<Map<String, Object>> contactsList = (List<Map<String, Object>>) JsonUtil.parse(jsonStr).get("result");
                // During a pull-to-refresh, the old rows are cleared and the refresh indicator is
                // stopped before the new rows are set.
                if (isRefreshing()) {
                    clearData();
                    stopRefresh();
                }
                setListData(contactsList, true);
                break;
        }
    }

    @Override
    protected void initTitle() {
        setBarTitle("新增联系人");
    }

    /**
     * This holds the icon-and-text row that initData registers as the add button. It stays null
     * until onCreateCustomView runs.
     */
    private LinearLayout footerLayout;
    @Override
    public View onCreateCustomView() {
        // This local variable shadows the field. The local is the vertical outer container that is
        // returned, while ContactsFrag.this.footerLayout is the horizontal add row inside it.
        final LinearLayout footerLayout = new LinearLayout(getContext());
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        // The inflated list layout goes first in the container, so it sits above the add row.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        // A height of 0 with weight 1 lets this view take the space left over.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ContactsFrag.this.footerLayout = new LinearLayout(getContext());
        ContactsFrag.this.footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        ContactsFrag.this.footerLayout.setGravity(Gravity.CENTER);
        // The row is full width and 120 px high.
        ContactsFrag.this.footerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.WHITE);
        // The size is in raw pixels (30 px), like the 120 px row height and the 20 px margin
        // below.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        textView.setText("新增联系人");
        final LinearLayout.LayoutParams tv_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_add_contacts);
        final LinearLayout.LayoutParams im_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 20 px left margin puts a gap between the icon and the text, and it takes effect once
        // the params are set on the text view.
        tv_layoutParams.setMargins(20, 0, 0, 0);
        ContactsFrag.this.footerLayout.addView(imageView, im_layoutParams);
        ContactsFrag.this.footerLayout.addView(textView);
        textView.setLayoutParams(tv_layoutParams);
        footerLayout.setLayoutParams(tv_layoutParams);
        footerLayout.addView(view);
        // The add row is added after the list, so it is placed at the bottom and keeps its fixed
        // height while the list takes the remaining space.
        footerLayout.addView(ContactsFrag.this.footerLayout);
        com.zhy.autolayout.utils.AutoUtils.auto(imageView);
        com.zhy.autolayout.utils.AutoUtils.auto(textView);
        return footerLayout;
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setRefreshListener((ListRefreshListener) this);
        setItemBinder((RecyclerBaseAdapter.ItemBinder) this);
        setContentBackground(getResColor(R.color.color_eeeeee));
        // The only view given this listener is the add row in the field, which onCreateCustomView
        // creates. Until that method runs, the field is null.
        setOnClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(OwnActivity.class, new String[] {
                        "what_ultimate_key",
                        "ultimate_jump_class",
                        "s_company_name",
                        "s_del"
                }, new Object[] {
                        "key_ultimate_frag_jump",
                        ModifyContactFragment.class,
                        companyName,
                        "1"
                }, false);
            }
        }, new View[] { ContactsFrag.this.footerLayout });
    }

    @Override
    public void onReceivedEventMessageWithMain(final EventMessage eventMessage) {
        // ModifyContactFragment's events are matched by its simple class name, and any such event
        // reloads the list.
        if (eventMessage.getName().equals(ModifyContactFragment.class.getSimpleName())) {
            refreshData();
        }
    }

    @Override
    public void loadData() {
        request(ApiUrls.buildUrl("companyContactsList"), new ParamMap(
                new String[]{"user_token"}, new String[]{getUserToken()}));
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(final Map<String, Object> item, View child, final int position, final long id, final int viewType) {
        // Picking a row does something only when a target fragment is set. The row is then
        // serialised to JSON, returned as the "data" extra, and posted on EventBus under
        // "event_modify_contact" with the same JSON.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            JSONObject jsonObject = new JSONObject(item);
            intent.putExtra("data", jsonObject.toString());
            returnResult(Activity.RESULT_OK, intent);
            EventBus.getDefault().post(EventMessage.create(
                    "event_modify_contact",
                    74041,
                    jsonObject.toString()));
        }
    }

    @Override
    public int getItemType(int viewType) {
        // Every view type uses the same item layout.
        return R.layout.lay_add_contacts_item;
    }
}
