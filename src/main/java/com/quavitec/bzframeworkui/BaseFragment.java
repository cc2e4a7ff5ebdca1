package com.quavitec.bzframeworkui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.quavitec.bzframeworkcomponent.app.BZFlexibleAppBarLayout;
import com.quavitec.bzframeworkcomponent.app.BZFlexibleBar;
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ToastUtil;
import com.quavitec.event.EventMessage;
import com.quavitec.log.Logger;
import com.quavitec.util.KeyboardUtil;
import com.quavitec.utils.PrefsUtils;
import com.quavitec.utils.ScreenUtils;
import com.quavitec.util.DataUtil;
import com.quavitec.utils.ThreadUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A lifecycle Fragment with utilities.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The flag of whether this {@code Fragment} should finish the current {@link Activity} when navigating back.
     */
    private boolean finished;

    /**
     * The screen width in pixels.
     */
    protected int screenWidth;

    /**
     * The screen height in pixels.
     */
    protected int screenHeight;

    /**
     * The density of the current screen.
     */
    protected float screenDensity;

    /**
     * The root {@link ViewGroup} of this {@code Fragment}.
     */
    private ViewGroup rootView;

    /**
     * The custom {@link View} of this {@code Fragment}.
     */
    private View customView;

    /**
     * The flexible app bar layout of this {@code Fragment}.
     */
    private BZFlexibleAppBarLayout appBarLayout;

    /**
     * The flexible bar of this {@code Fragment}.
     */
    private BZFlexibleBar flexibleBar;

    /**
     * The target {@code Fragment} to which the results are delivered.
     */
    private Fragment targetFragment;

    /**
     * The result code delivered when navigating back.
     */
    private int requestCode = 0;

    /**
     * The data caching {@link SparseArray} in {@code Fragment} life period.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    /**
     * The {@link ExecutorService} to manage thread pool.
     */
    private ExecutorService executor;

    /**
     * The {@link SparseArray} to keep dialogs.
     */
    private SparseArray<DialogHolder> dialogs;

    /**
     * The {@link SparseArray} to keep popup windows.
     */
    private SparseArray<PopupHolder> popups;

    /**
     * The {@link SparseArray} to keep non-attach window views.
     */
    private SparseArray<View> windowViews;

    /**
     * The {@code onCreateView} of {@code Fragment} lifecycle.
     *
     * <p>It performs all of the necessary initialization, assigns the {@link BZFlexibleAppBarLayout} to
     * {@code rootView}'s {@link ViewGroup}, equips the flexible bar, adds customized {@link View}s,
     * attaches {@link FragmentPresenter}, tracks analytics, and invokes {@code initView} and {@code initData}.</p>
     *
     * @param inflater           the {@code LayoutInflater}
     * @param container          the {@code ViewGroup}
     * @param savedInstanceState the {@code Bundle}
     * @return the {@link View} to be shown
     * @see #initView()
     * @see #initData(Bundle)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the finish flag and the initial title using readArguments' prefix rules. The 'b'
        // prefix always yields a Boolean, so the unboxing cast below never sees null.
        Map<String, Object> map = readArguments(new String[]{"b_is_finish", "s_flex_title"});
        finished = (boolean) map.get("b_is_finish");
        Logger.debug(getClass().getSimpleName() + " start");
        if (getArguments() != null)
            Logger.debug("Bundle arguments:" + getArguments().toString());
        // Inflated without attaching; the fragment manager attaches the returned root.
        rootView = (ViewGroup) inflater.inflate(R.layout.lay_base, container, false);
        viewCache.clear();
        // rootView must already be assigned before these lookups, since findView returns null
        // without caching when it is not.
        FrameLayout layout = findView(R.id.bz_app_content);
        flexibleBar = findView(R.id.bz_flexible_bar);
        appBarLayout = findView(R.id.bz_flexible_app_bar_layout);
        Object title = map.get("s_flex_title");
        // The title is set only when one was passed; otherwise the bar keeps whatever title it
        // has.
        if (!isAnyEmpty(title))
            setBarTitle((CharSequence) DataUtil.toStr(title));
        flexibleBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        // Menu items go into the bar's own menu, not the activity's options menu, and their clicks
        // are routed to onOptionsItemSelected above. This needs an attached activity.
        onCreateOptionsMenu(flexibleBar.getMenu(), getActivity().getMenuInflater());
        flexibleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same interception check as the home item in onOptionsItemSelected.
                if (!isBackIntercepted())
                    navigateBack(true);
            }
        });
        // The navigation icon is getNavigationIconRes, or the back arrow when that is -1.
        if (isBackEnabled())
            setNavigationIconRes(getNavigationIconRes() != -1 ? getNavigationIconRes()
                    : android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        // The target is captured once, here; a target set later is not seen until the view is
        // created again.
        targetFragment = getTargetFragment();
        // Must run before the content is added and before initView, so the bar is already removed
        // for nested fragments and EventBus is registered.
        initBase(); // Initializes basic information and views.
        int layoutId = getLayoutId();
        View view = onCreateCustomView();
        // A custom view takes precedence over getLayoutId(). If there is neither (null and 0), the
        // content area stays empty and customView is not assigned.
        if (view != null) {
            customView = view;
            layout.addView(view);
        } else if (layoutId != 0) {
            // Inflated against the container only to get its layout params, then added explicitly.
            customView = inflater.inflate(layoutId, layout, false);
            layout.addView(customView);
        }
        // The presenter is attached before initView and initData so both can use it.
        attachPresenter();
        TCAgent.onPageStart(getContext(), getClass().getSimpleName());
        // initView runs after the content view exists and before initData.
        initView();
        initData(savedInstanceState);
        return rootView;
    }

    /**
     * Override the callback of {@link Activity#onOptionsItemSelected(MenuItem)} to intercept the event of navigation back.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed even when back is intercepted.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isBackIntercepted())
                    navigateBack(true);
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Navigate back: pop the child stack, finish the {@link Activity}, deliver a result,
     * or pop the back stack.
     *
     * @param finishParent Passed on unchanged when the navigation recurses.
     */
    public void navigateBack(boolean finishParent) {
        // Order matters: first the child back stack, then finishing the activity, then this
        // fragment's own manager. When not attached (null manager), nothing happens.
        if (!popChildBackStack()) {
            // The requestCode field, initialised to 0 here, is passed as the result code.
            if (finished)
                setResultAndFinish(requestCode, null);
            else if (getSafeFragmentManager() != null) {
                // With entries on the stack, a result target gets a result (which also pops);
                // otherwise the stack is just popped.
                if (getSafeFragmentManager().getBackStackEntryCount() > 0)
                    if (targetFragment != null)
                        returnResult(requestCode, null);
                    else // return to the previous fragment
                        popBackStack();
                else {
                    // Nothing is left to pop, so finished is set and the recursive call finishes
                    // the activity. The recursion goes only one level deep, because the child
                    // stack check fails again.
                    finished = true;
                    navigateBack(finishParent);
                }
            }
        }
    }

    /**
     * Set the navigation icon of {@link BZFlexibleBar}.
     *
     * @param drawable The drawable for the icon, or null to clear it.
     */
    public void setNavigationIcon(@Nullable Drawable drawable) {
        flexibleBar.setNavigationIcon(drawable);
    }

    /**
     * Set the navigation icon of {@link BZFlexibleBar} from resources.
     *
     * @param resId The resource ID of the drawable for the icon.
     */
    public void setNavigationIconRes(@DrawableRes int resId) {
        flexibleBar.setNavigationIcon(resId);
    }

    /**
     * Initialize basic configurations, like screen info, keyboard, and events.
     *
     * @see EventBus
     */
    private void initBase() {
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        screenDensity = ScreenUtils.getScreenDensity();
        hideKeyboard();
        updateAppBar();
        // Registration is guarded because EventBus throws when a subscriber is registered twice,
        // which would otherwise happen each time the view is recreated. Unregistration happens
        // only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Remove the {@link BZFlexibleBar} from its {@link BZFlexibleAppBarLayout} when no app bar is wanted
     * or this {@code Fragment} has a parent {@link Fragment}.
     */
    private void updateAppBar() {
        // Nested fragments never show their own bar. Only the bar is removed; the app bar layout
        // stays.
        if (!hasAppBar() || getParentFragment() != null)
            ((ViewGroup) rootView.findViewById(R.id.bz_flexible_app_bar_layout)).removeView(flexibleBar);
    }

    /**
     * Attach customized {@link FragmentPresenter} to it's {@link PresenterHost}
     */
    private void attachPresenter() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof PresenterHost) {
            PresenterHost host = (PresenterHost) activity;
            FragmentPresenter presenter = host.getFragmentPresenter();
            if (presenter != null)
                presenter.attach(host, this);
        }
    }

    /**
     * Instantiate fragment's layout, add customized view, done any other initialization, such as binding.
     */
    protected abstract void initView();

    /**
     * Handle the data binding and any logic here.
     *
     * @param savedInstanceState Bundle containing the data it most recently supplied.
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Get the root view of current {@code Fragment}.
     *
     * @return The root view.
     */
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Get the custom view of current {@code Fragment}.
     *
     * @return The custom view.
     */
    public View getCustomView() {
        return customView;
    }

    /**
     * Get the {@link BZFlexibleBar} of current {@code Fragment}.
     *
     * @return The {@code BZFlexibleBar} object.
     */
    public BZFlexibleBar getFlexibleBar() {
        return flexibleBar;
    }

    /**
     * The same as {@link #getFlexibleBar()}.
     */
    public BZFlexibleBar getToolbar() {
        return flexibleBar;
    }

    /**
     * Set the title of {@link BZFlexibleBar}.
     *
     * @param title The title to set.
     */
    public void setBarTitle(CharSequence title) {
        flexibleBar.setTitle(title);
    }

    /**
     * Set the title of {@link BZFlexibleBar} by resources.
     *
     * @param titleRes The resource ID of the string resource to use as the title.
     */
    public void setTitleRes(int titleRes) {
        // getString needs the fragment to be attached, so the call is skipped otherwise.
        if (isAdded())
            setBarTitle(getString(titleRes));
    }

    /**
     * Control whether the app content is laid out below the flexible app bar.
     *
     * @param isBelow {@code true} clears the rule placing the content below the app bar,
     *                {@code false} sets it.
     */
    protected void setContentBelowAppBar(boolean isBelow) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findView(R.id.bz_app_content_layout)
                .getLayoutParams();
        // A BELOW rule with anchor 0 removes the rule.
        if (isBelow)
            layoutParams.addRule(RelativeLayout.BELOW, 0);
        else
            layoutParams.addRule(RelativeLayout.BELOW, R.id.bz_flexible_app_bar_layout);
    }

    /**
     * Backward, check if there are any other {@code Fragments} in the current stack.
     *
     * @return Whether there are other {@code Fragments}.
     */
    private boolean popChildBackStack() {
        // More than one entry is required, so the first child entry is never popped here. With one
        // or zero entries, back falls through to this fragment's own handling.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Whether it should finish the {@link Activity} when navigating back.
     *
     * @param finished Whether it should finish the {@code Activity}.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Set visibility of views. Takes effect only when {@code view} is not {@code null}.
     *
     * @param view       The {@link View} to set.
     * @param visibility An integer. <a>{@link View#VISIBLE}</a>, <a>{@link View#INVISIBLE}</a>, and
     *                   <a>{@link View#GONE}</a>.
     */
    public void setViewVisibility(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    /**
     * Set visibility of views by ID.
     *
     * @param resId      The resource ID to set.
     * @param visibility An integer. <a>{@link View#VISIBLE}</a>, <a>{@link View#INVISIBLE}</a>, and
     *                   <a>{@link View#GONE}</a>.
     */
    public void setViewVisibility(@IdRes int resId, int visibility) {
        // The id must resolve to a view under rootView, otherwise this throws
        // NullPointerException.
        findView(resId).setVisibility(visibility);
    }

    /**
     * Set text for specified view by ID.
     *
     * @param resId The resource ID to set.
     * @param text  The text to be set. The value will be converted into a string.
     */
    public void setViewText(@IdRes int resId, Object text) {
        setViewText(findView(resId), text);
    }

    /**
     * Set text for specified view.
     *
     * @param view The view to set.
     * @param text The text to be set. The value will be converted into a string.
     */
    public void setViewText(View view, Object text) {
        if (view instanceof TextView)
            ((TextView) view).setText(DataUtil.toStr(text));
    }

    /**
     * Set texts for specified views by ID.
     *
     * @param resId The array of resource ID to set.
     * @param text  The array of text to be set. The value will be converted into a string.
     */
    public void setTexts(@IdRes int[] resId, Object[] text) {
        View[] views = new View[resId.length];
        for (int i = 0; i < resId.length; i++) {
            views[i] = findView(resId[i]);
        }
        setTexts(views, text);
    }

    /**
     * Set texts for specified views.
     *
     * @param view The array of {@link View} to set.
     * @param text Corresponding text you want to set.
     */
    public void setTexts(View[] view, Object[] text) {
        // text needs at least as many entries as view. Non-TextView entries are skipped but still
        // use up their index.
        for (int i = 0; i < view.length; i++) {
            if (view[i] instanceof TextView)
                ((TextView) view[i]).setText(DataUtil.toStr(text[i]));
        }
    }

    /**
     * Get string from {@link TextView} by ID.
     *
     * @param resId The ID of the {@code TextView}.
     * @return The string content of this {@code TextView}.
     */
    public String getViewText(int resId) {
        return getViewText(findView(resId));
    }

    /**
     * Get string from {@link TextView}.
     *
     * @param view The {@link View}.
     * @return The string content of this {@code TextView}.
     */
    public String getViewText(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * Set hint for specified view by ID.
     *
     * @param resId The resource ID to set.
     * @param hint  The hint text to display when the text of the EditText is empty.
     */
    public void setViewHint(int resId, Object hint) {
        setViewHint(findView(resId), hint);
    }

    /**
     * Set hint for specified view.
     *
     * @param view The view to set.
     * @param hint The hint text to display when the text of the EditText is empty.
     */
    public void setViewHint(View view, Object hint) {
        if (view instanceof TextView)
            ((TextView) view).setHint(DataUtil.toStr(hint));
    }

    /**
     * Set text color for specified view by ID.
     *
     * @param resId The resource ID to set.
     * @param color The color of the text.
     */
    public void setViewTextColor(int resId, @ColorInt int color) {
        setViewTextColor(findView(resId), color);
    }

    /**
     * Set text color for specified view.
     *
     * @param view  The view to set.
     * @param color The color of the text.
     */
    public void setViewTextColor(View view, @ColorInt int color) {
        if (view instanceof TextView)
            ((TextView) view).setTextColor(color);
    }

    /**
     * Checks whether the value is empty.
     *
     * @param values Items to check.
     * @return Whether it's empty.
     */
    public boolean isAnyEmpty(Object... values) {
        return EmptyCheck.isEmpty(values);
    }

    /**
     * Sets an on-click listener to a set of views.
     *
     * @param listener The OnClickListener.
     * @param resIds   View ID you want to set.
     */
    public void setOnClickListenerByIds(View.OnClickListener listener, int... resIds) {
        for (int id : resIds) {
            setOnClickListeners(listener, findView(id));
        }
    }

    /**
     * Sets an on-click listener to a set of views.
     *
     * @param listener The OnClickListener.
     * @param views    An array of {@link View}.
     */
    public void setOnClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // Every view must be non-null, otherwise this throws NullPointerException.
            view.setOnClickListener(listener);
        }
    }

    /**
     * Set enabled value for view, whether it allows all of its children to be enabled by ID,
     * according to the value of second parameter.
     *
     * @param resId    The resource ID to set.
     * @param enabled  Whether to set this view enabled.
     * @param children Whether to allow all of its children.
     */
    public void setViewEnabled(@IdRes int resId, boolean enabled, boolean... children) {
        setViewEnabled(findView(resId), enabled, children);
    }

    /**
     * Set enabled value for view, whether it allows all of its children to be enabled,
     * according to the value of second parameter.
     *
     * @param view     The view to set.
     * @param enabled  Whether to set this view enabled.
     * @param children Whether to allow all of its children.
     */
    public void setViewEnabled(View view, boolean enabled, boolean... children) {
        view.setEnabled(enabled);
        // Only the first flag is read, and only direct children are changed, not deeper
        // descendants.
        if (children.length > 0 && children[0]) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    group.getChildAt(i).setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Set a message to be displayed in a {@link Dialog}.
     *
     * @param id The id of the {@code Dialog}.
     * @return Whether the {@code Dialog} is shown.
     */
    public final boolean showDialog(int id) {
        return showDialog(id, null, null);
    }

    /**
     * Set a message to be displayed in a {@link Dialog}.
     *
     * @param id   The id of the {@code Dialog}.
     * @param args The {@link Bundle} of the {@code Dialog}.
     * @return Whether the {@code Dialog} is shown.
     */
    public final boolean showDialog(int id, Bundle args) {
        return showDialog(id, args, null);
    }

    /**
     * Set a message to be displayed in a {@link Dialog}.
     *
     * @param id   The id of the {@code Dialog}.
     * @param args The {@link Bundle} of the {@code Dialog}.
     * @param tag  The tag to keep messages. Can be {@code null}.
     * @return Whether the {@code Dialog} is shown.
     */
    public final boolean showDialog(int id, Bundle args, Object tag) {
        // One dialog is created per id and reused. Later calls only replace args and tag and show
        // the same instance again.
        if (dialogs == null)
            dialogs = new SparseArray<>();
        DialogHolder holder = dialogs.get(id);
        if (holder == null) {
            holder = new DialogHolder();
            // The second createDialog argument is ignored; args reaches onCreateDialog as
            // dialogArgs. A null dialog is not stored, so the next call asks onCreateDialog again.
            holder.dialog = createDialog(id, null, args, tag);
            if (holder.dialog == null)
                return false;
            dialogs.put(id, holder);
        }
        holder.args = args;
        holder.tag = tag;
        // Called before show() so subclasses can refresh the dialog's content for the new args.
        onDialogShown(id, holder.dialog, args, tag);
        holder.dialog.show();
        return true;
    }

    /**
     * Show a {@link Dialog}, and create it automatically.
     *
     * @param id     The id of the {@code Dialog}.
     * @param dialog The {@link Dialog}.
     * @return Whether the {@code Dialog} is shown.
     */
    public final boolean showDialog(int id, Dialog dialog) {
        return showDialog(id, dialog, null, null);
    }

    /**
     * Show a {@link Dialog}, and create it automatically.
     *
     * @param id     The id of the {@code Dialog}.
     * @param dialog The {@link Dialog}.
     * @param args   The {@link Bundle} of the {@code Dialog}.
     * @param tag    The tag to keep messages. Can be {@code null}.
     * @return Whether the {@code Dialog} is shown.
     */
    public final boolean showDialog(int id, Dialog dialog, Bundle args, Object tag) {
        if (dialog == null)
            return false;
        if (dialogs == null)
            dialogs = new SparseArray<>();
        DialogHolder holder = dialogs.get(id);
        // An existing holder keeps its first dialog; the dialog passed here is only stored for an
        // id not used before.
        if (holder == null) {
            holder = new DialogHolder();
            holder.dialog = dialog;
            dialogs.put(id, holder);
        }
        holder.args = args;
        holder.tag = tag;
        onDialogShown(id, holder.dialog, args, tag);
        holder.dialog.show();
        return true;
    }

    /**
     * Create the {@link Dialog} for specified type. If you use {@link #showDialog(int)},
     * override it in your {@code Fragment}'s class and return your appropriate {@code Dialog}.
     *
     * @param id   The id of the {@code Dialog}.
     * @param args The {@link Bundle} of the {@code Dialog}.
     * @param tag  The tag to keep messages. Can be {@code null}.
     * @return The new {@code Dialog}.
     * @see #showDialog(int)
     */
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        return null;
    }

    private Dialog createDialog(Integer id, Bundle args, Bundle dialogArgs, Object tag) {
        // Returns null once detached or while the activity is finishing, which makes showDialog
        // return false.
        if (!isAlive())
            return null;
        Dialog dialog = onCreateDialog(id, dialogArgs, tag);
        return dialog;
    }

    protected void onDialogShown(int id, Dialog dialog, Bundle args, Object tag) {
    }

    /**
     * Dismiss the dialog with the provided id. Throws an {@link IllegalArgumentException} if no
     * {@link Dialog} with the id was shown via {@link #showDialog(int)} before.
     */
    public final void dismissDialog(int id) {
        if (dialogs == null)
            throw noDialogException(id);
        DialogHolder holder = dialogs.get(id);
        if (holder == null)
            throw noDialogException(id);
        // Dismisses without removing the holder, so the next showDialog for this id reuses the
        // same dialog.
        holder.dialog.dismiss();
    }

    /**
     * Create the exception for a dialog id that was never shown.
     *
     * @param id The id of the {@code Dialog}.
     * @return The {@link IllegalArgumentException} reference.
     */
    private IllegalArgumentException noDialogException(int id) {
        return new IllegalArgumentException(
                "no dialog with id " + id + " was ever shown via BZFragment#showDialog");
    }

    /**
     * Get the specified {@link Dialog} object.
     *
     * @param id The id of the {@code Dialog}.
     * @return The {@link Dialog} object. could be {@code null}.
     */
    public final Dialog getDialog(int id) {
        if (dialogs != null) {
            DialogHolder holder = dialogs.get(id);
            if (holder != null)
                return holder.dialog;
        }
        return null;
    }

    /**
     * Set a message to be displayed in a {@link PopupWindow}.
     *
     * @param id The id of the {@code PopupWindow}.
     * @return Whether the {@code PopupWindow} is available.
     */
    public final boolean showPopup(int id) {
        return showPopup(id, null, null);
    }

    /**
     * Set a message to be displayed in a {@link PopupWindow}.
     *
     * @param id   The id of the {@code PopupWindow}.
     * @param args The {@link Bundle} of the {@code PopupWindow}.
     * @param tag  The tag to keep messages. Can be {@code null}.
     * @return Whether the {@code PopupWindow} is available.
     */
    public final boolean showPopup(int id, Bundle args, Object tag) {
        // Popups are cached per id like dialogs. Nothing here displays the popup; onPopupShown has
        // to do that. The result only says whether a popup exists for the id.
        if (popups == null)
            popups = new SparseArray<>();
        PopupHolder holder = popups.get(id);
        if (holder == null) {
            holder = new PopupHolder();
            holder.popup = createPopup(id, null, args, tag);
            if (holder.popup == null)
                return false;
            popups.put(id, holder);
        }
        holder.args = args;
        holder.tag = tag;
        onPopupShown(id, holder.popup, args, tag);
        return true;
    }

    /**
     * Create the {@link PopupWindow} for specified type.
     *
     * @param id   The id of the {@code PopupWindow}.
     * @param args The {@link Bundle} of the {@code PopupWindow}.
     * @param tag  The tag to keep messages. Can be {@code null}.
     * @return The new {@code PopupWindow}.
     * @see #showPopup(int, Bundle, Object)
     */
    protected PopupWindow onCreatePopup(int id, Bundle args, Object tag) {
        return null;
    }

    private PopupWindow createPopup(Integer id, Bundle args, Bundle popupArgs, Object tag) {
        // No attached-state check is made before onCreatePopup, unlike createDialog.
        PopupWindow popup = onCreatePopup(id, popupArgs, tag);
        if (popup == null)
            return null;
        return popup;
    }

    protected void onPopupShown(int id, PopupWindow popup, Bundle args, Object tag) {
        // You may add view locations here to show up the PopupWindow.
    }

    /**
     * Returns the manager interface for interacting with fragments. If the current {@code Fragment} is not
     * added, it will return {@code null}, which is different from {@link #getFragmentManager()}.
     *
     * @return The {@link FragmentManager} for interacting with fragments associated with
     * this fragment's activity.
     */
    public FragmentManager getSafeFragmentManager() {
        // Returns null when not added or while the activity is finishing; callers treat that as
        // "do nothing".
        return isAlive() ? getFragmentManager() : null;
    }

    /**
     * Returns the visible fragment in the manager interface for interacting with fragments.
     *
     * @return The visible {@link Fragment} reference.
     */
    public Fragment getVisibleChildFragment() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        // The first child that is visible, user-visible and resumed wins; null when none
        // qualifies.
        if (!EmptyCheck.isEmpty(fragmentList))
            for (Fragment fr : fragmentList)
                if (fr != null && fr.isVisible() && fr.getUserVisibleHint() && fr.isResumed())
                    return fr;
        return null;
    }

    /**
     * Coordinate the fragment's transaction. Add to another
     * {@code Fragment} if it has not been added.
     *
     * @param fragment The target {@link Fragment}.
     */
    public void addFragment(final Fragment fragment, boolean addToBackStack) {
        // android.R.id.content is the activity's content frame, so the fragment is placed over the
        // whole activity content.
        addFragmentTo(getSafeFragmentManager(), fragment, android.R.id.content, addToBackStack);
    }

    /**
     * Coordinate the fragment's transaction. Return the results to this {@code Fragment} delivered from
     * the {@link Fragment} it is to be started with.
     *
     * @param fragment    The target {@link Fragment}.
     * @param requestCode A code to be returned when fragment deliver result.
     */
    public void startFragmentForResult(Fragment fragment, int requestCode) {
        startFragmentForResult(fragment, this, requestCode);
    }

    /**
     * Coordinate the fragment's transaction. Return the results to given target Fragment delivered from
     * the {@link Fragment} it is to be started with.
     *
     * @param fragment       The target {@link Fragment}.
     * @param targetFragment The target {@link Fragment}.
     * @param requestCode    A code to be returned when fragment deliver result.
     */
    public void startFragmentForResult(Fragment fragment, Fragment targetFragment, int requestCode) {
        // A null target falls back to this fragment.
        fragment.setTargetFragment(targetFragment == null ? this : targetFragment, requestCode);
        commitFragment(getSafeFragmentManager(), fragment, android.R.id.content, true);
    }

    /**
     * Dispatch to {@link #commitFragment(FragmentManager, Fragment, int, boolean)} or
     * {@link #startFragmentForResult(Fragment, Fragment, int)} for a new {@link Fragment}, depending
     * on whether the current screen has one with the dedicated target {@link Fragment}.
     *
     * @param manager        The fragment manager.
     * @param fragment       The target {@link Fragment}.
     * @param containerResId The id of container view that will accommodate current screen.
     * @param addToBackStack Whether to add to stack.
     */
    private void addFragmentTo(FragmentManager manager, Fragment fragment, int containerResId, boolean addToBackStack) {
        // When this fragment was itself started for a result, the new fragment is started for the
        // same target and request code. It then always goes on the back stack, whatever
        // addToBackStack says.
        if (targetFragment != null)
            startFragmentForResult(fragment, targetFragment, getTargetRequestCode());
        else
            commitFragment(manager, fragment, containerResId, addToBackStack);
    }

    /**
     * Add or show the specified {@link Fragment}.
     *
     * @param manager        The {@link FragmentManager}.
     * @param fragment       The target {@link Fragment}.
     * @param containerResId The id of container view that will accommodate current screen.
     * @param addToBackStack Whether to add to stack.
     */
    private void commitFragment(FragmentManager manager, Fragment fragment, int containerResId, boolean addToBackStack) {
        // Returns without committing when the activity is gone, the fragment is null, or the
        // manager is null (getSafeFragmentManager returns null once this fragment is detached).
        if (isActivityGone() || fragment == null || manager == null)
            return;
        hideKeyboard();
        FragmentTransaction ft = manager.beginTransaction();
        // The tag is the class's simple name, so every instance of one class shares a tag. The
        // same tag also names the back stack entry, which popBackStackTo can target by name.
        String tag = fragment.getClass().getSimpleName();
        Fragment cachedFragment = manager.findFragmentByTag(tag);
        boolean alreadyAdded = cachedFragment != null;
        boolean addId = manager == getChildFragmentManager();
        // Picks the fragment to hide. Without a parent, that is the visible child when the child
        // manager is used, otherwise this fragment. With a parent, it is the visible child for the
        // child manager, otherwise the parent fragment itself.
        Fragment curFragment;
        if ((curFragment = getParentFragment()) == null)
            curFragment = addId ? getVisibleChildFragment() : this;
        else if (addId)
            curFragment = getVisibleChildFragment();
        if (addToBackStack)
            ft.addToBackStack(tag);
        else
            ft.disallowAddToBackStack();
        // When a fragment with this tag already exists, the new arguments are copied into its
        // bundle, overwriting equal keys. Nothing is merged if either bundle is null. The passed
        // instance is still the one added and shown below.
        if (alreadyAdded) {
            Bundle newBundle = fragment.getArguments();
            Bundle oldBundle = cachedFragment.getArguments();
            if (newBundle != null && oldBundle != null)
                oldBundle.putAll(newBundle);
        }
        // Adding a fragment that is already added would throw, so such a fragment is only shown.
        if (!fragment.isAdded())
            ft.add(containerResId, fragment, tag);
        if (curFragment != null)
            ft.hide(curFragment);
        ft.show(fragment);
        // Allowing state loss means a commit after state has been saved is not rejected, but it
        // may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Checks whether the {@link Activity} associate to this {@code Fragment} is finishing.
     *
     * @return Whether the {@code Activity} is already finished or being destroyed.
     */
    public boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Whether this {@code Fragment} is alive and attached in stack.
     *
     * @return Whether it is alive.
     */
    public boolean isAlive() {
        return isAdded() && !isActivityGone();
    }

    /**
     * Set an onActivityResult call for it's target {@link Fragment},
     * which had been set at {@link #startFragmentForResult(Fragment, int)}.
     *
     * @param resultCode Identifies whether the request was successful.
     * @param data       The data contained in the deliver.
     */
    public void returnResult(int resultCode, Intent data) {
        // Uses the request code stored by setTargetFragment, not the requestCode field.
        deliverResult(getTargetRequestCode(), resultCode, data, null, 0);
    }

    /**
     * Set an onActivityResult call for it's target {@link Fragment},
     * which had been set at {@link #startFragmentForResult(Fragment, int)}.
     *
     * @param requestCode Request code provided to the target fragment.
     * @param resultCode  Identifies whether the request was successful.
     * @param data        The data contained in the deliver.
     * @param name        The back stack entry name to pop to, or {@code null} for the top state.
     * @param flags       The flags passed to {@link FragmentManager#popBackStack(String, int)}.
     */
    public void deliverResult(int requestCode, int resultCode, Intent data, String name, int flags) {
        // The result is delivered while this fragment is still on the stack; the pop follows.
        dispatchResult(requestCode, resultCode, data);
        popBackStackTo(name, flags);
    }

    /**
     * Dispatch result to target {@link Fragment}.
     *
     * @param requestCode Request code provided to the target fragment.
     * @param resultCode  Identifies whether the request was successful.
     * @param data        The data contained in the deliver.
     * @return Whether it has target {@code Fragment}.
     */
    private boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        // This fragment's onResult hook runs before the target's onActivityResult. With no target,
        // neither runs and false is returned.
        boolean hasTarget = targetFragment != null;
        if (hasTarget) {
            onResult(requestCode, resultCode, data);
            targetFragment.onActivityResult(requestCode, resultCode, data);
        }
        return hasTarget;
    }

    /**
     * {@link #onResult(int, int, Intent)} will be invoked when {@link Fragment}
     * should receive a result.
     *
     * @param requestCode Request code provided to the target fragment.
     * @param resultCode  Identifies whether the request was successful.
     * @param data        The data contained in the deliver.
     */
    protected void onResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Pop back stack to the previous {@link Fragment}.
     */
    public void popBackStack() {
        popBackStackTo(null, 0);
    }

    /**
     * Pop back stack to a defined {@link Fragment} entry.
     *
     * @param name          this is null, pop the top state;
     *                      if non-null, look for a state with the given name; if no such
     *                      state exists will be found, nothing happens.
     * @param inclusiveFlag If set, the given state is also popped off; if flag is not set,
     *                      states above the given state are popped but the given state
     *                      is left on the back stack.
     */
    public void popBackStackTo(String name, int inclusiveFlag) {
        hideKeyboard();
        FragmentManager manager = getSafeFragmentManager();
        if (manager != null) {
            // Clear the saved-state flag via reflection before popping.
            try {
                // Clears the manager's saved-state flag before popping, because popBackStack is
                // rejected with an IllegalStateException once state has been saved. getMethod only
                // finds public methods. If the lookup or the call fails, the stack trace is
                // printed and the pop is still attempted.
                Method method = manager.getClass().getMethod("noteStateNotSaved");
                method.invoke(manager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            manager.popBackStack(name, inclusiveFlag);
        }
    }

    /**
     * Set the {@link Activity} result and finish it.
     *
     * @param resultCode OK or CANCELED.
     * @param data       Data to be sent.
     */
    public void setResultAndFinish(int resultCode, Intent data) {
        // Requires an attached activity.
        getActivity().setResult(resultCode, data);
        finishActivity();
    }

    /**
     * Hide the opened soft keyboard.
     */
    public void hideKeyboard() {
        if (isAlive())
            KeyboardUtil.hide(getActivity().getCurrentFocus());
    }

    /**
     * Finish the {@link Activity}.
     */
    public void finishActivity() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Instead of finding view by id by view. Use of caching mechanism,
     * each find view will be cached into {@link SparseArray}.
     *
     * @param id The view id to be found.
     * @return The view or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Views are cached by id until the view is created again and never evicted here. A missing id
        // stores null, which SparseArray.get cannot tell from absent, so misses are looked up
        // again on each call. Before rootView exists, this returns null without caching.
        View view = viewCache.get(id);
        if (view == null && rootView != null) {
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) view;
    }

    /**
     * An alternative to start another {@link Activity} quickly.
     *
     * @param cls    The {@link Class} to start.
     * @param finish Whether it should kill itself and it's {@link Activity}.
     */
    public void launchActivity(Class<?> cls, boolean finish) {
        if (getContext() == null)
            return;
        startActivity(new Intent(getContext(), cls));
        // The current activity is finished only after the new one has been started.
        if (finish)
            finishActivity();
    }

    /**
     * Start another {@link Activity} quickly.
     *
     * @param cls      The {@link Class} to start.
     * @param argNames The names of arguments sent to next {@code Activity}.
     * @param args     The arguments object.
     * @param finish   Whether it should kill itself and it's {@link Activity}.
     */
    public void launchActivity(Class<?> cls, String[] argNames, Object[] args, boolean finish) {
        if (getContext() == null)
            return;
        Intent intent = new Intent(getContext(), cls);
        Bundle bundle = new Bundle();
        putArguments(bundle, argNames, args);
        intent.putExtras(bundle);
        startActivity(intent);
        if (finish)
            finishActivity();
    }

    /**
     * Start another {@link Activity} with a brief writing, with {@link #startActivityForResult(Intent, int)}.
     *
     * @param cls         The {@link Class} to start.
     * @param argNames    The names of arguments sent to next {@code Activity}.
     * @param args        The arguments object.
     * @param requestCode Request code provided to the target fragment.
     */
    public void launchActivityForResult(Class<?> cls, String[] argNames, Object[] args, int requestCode) {
        if (getContext() == null)
            return;
        Intent intent = new Intent(getContext(), cls);
        Bundle bundle = new Bundle();
        putArguments(bundle, argNames, args);
        intent.putExtras(bundle);
        // A nested fragment starts the activity from its parent, so the result arrives at the
        // parent. A BaseFragment parent forwards it to its child in bz_app_content.
        if (getParentFragment() != null)
            getParentFragment().startActivityForResult(intent, requestCode);
        else
            startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the child fragment in the bz_app_content container;
        // children in other containers do not get them here.
        if (!EmptyCheck.isEmpty(getChildFragmentManager().getFragments())) {
            Fragment fr = getChildFragmentManager().findFragmentById(R.id.bz_app_content);
            if (fr != null)
                fr.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A quick way to set the arguments for {@code Fragment}.
     *
     * @param args The arguments supplied when the fragment was instantiated,
     *             if any.
     */
    public BaseFragment withArguments(Bundle args) {
        // setArguments can throw once the fragment is active, so call this before the fragment is
        // added.
        super.setArguments(args);
        return this;
    }

    /**
     * A quick way to set the arguments for {@code Fragment}.
     *
     * @param argNames The names of arguments.
     * @param args     The arguments object.
     */
    public BaseFragment withArguments(String[] argNames, Object[] args) {
        Bundle bundle = new Bundle();
        putArguments(bundle, argNames, args);
        setArguments(bundle);
        return this;
    }

    /**
     * Merge bundle arguments into previous arguments.
     *
     * @param args The arguments supplied, if any.
     * @return {@code Fragment} with arguments.
     */
    public BaseFragment mergeArguments(Bundle args) {
        if (args != null) {
            Bundle previous = getArguments();
            if (previous == null) {
                // A fresh bundle is used so later changes to the caller's bundle do not reach this
                // fragment's arguments.
                Bundle bundle = new Bundle();
                bundle.putAll(args);
                withArguments(bundle);
            } else
                previous.putAll(args);
        }
        return this;
    }

    /**
     * Put data to {@link Bundle}.
     *
     * @param bundle   Target bundle.
     * @param argNames The names of arguments sent to next {@code Activity}.
     * @param args     The arguments object.
     */
    @SuppressWarnings("unchecked")
    public static void putArguments(Bundle bundle, String[] argNames, Object[] args) {
        if (bundle == null)
            return;
        if (argNames == null || args == null)
            return;
        // Names and values are paired by index, so their lengths must match. A null bundle or a
        // null array makes this a no-op.
        if (argNames.length != args.length)
            throw new IllegalArgumentException("must be equal to the length");
        for (int i = 0; i < argNames.length; i++) {
            String arg = argNames[i];
            // A name that EmptyCheck reports as empty is skipped together with its value.
            if (EmptyCheck.isEmpty(new Object[]{arg}))
                continue;
            // The first character of the name selects the bundle type. For example, names
            // {"s_title", "i_count"} with values {"Home", "3"} store putString("s_title", "Home")
            // and putInt("i_count", 3).
            switch (arg.charAt(0)) {
                case 's':
                    bundle.putString(arg, DataUtil.toStr(args[i]));
                    break;
                case 'b':
                    // Boolean.valueOf yields true only for "true" ignoring case; any other value,
                    // including null, stores false.
                    bundle.putBoolean(arg, Boolean.valueOf(String.valueOf(args[i])));
                    break;
                case 'i':
                    // Values are parsed from their string form, so a non-numeric value or null
                    // throws NumberFormatException for 'i', 'd' and 'l'.
                    bundle.putInt(arg, Integer.valueOf(String.valueOf(args[i])));
                    break;
                case 'd':
                    bundle.putDouble(arg, Double.valueOf(String.valueOf(args[i])));
                    break;
                case 'l':
                    bundle.putLong(arg, Long.valueOf(String.valueOf(args[i])));
                    break;
                case 'B':
                    // The name is ignored and every entry of the passed Bundle is copied in. A
                    // value of another type throws ClassCastException.
                    bundle.putAll((Bundle) args[i]);
                    break;
                case 'L':
                    // The list's element type is not checked here.
                    bundle.putStringArrayList(arg, (ArrayList<String>) args[i]);
                    break;
                default:
                    // Values that are not Serializable are dropped without error.
                    if (args[i] instanceof Serializable)
                        bundle.putSerializable(arg, (Serializable) args[i]);
            }
        }
    }

    /**
     * Read data from {@link Bundle}.
     * <p>
     * <pre>Bundle arguments
     * {@code s} is corresponding to {@link String}.
     * {@code b} is corresponding to {@code boolean}.
     * {@code i} is corresponding to {@code int}.
     * {@code d} is corresponding to {@code double}.
     * {@code l} is corresponding to {@code long}.
     * Any other prefix is read as a plain value.</pre>
     *
     * @param argNames The names of arguments sent to next {@code Activity}.
     * @return Map contains all arguments required.
     */
    @SuppressWarnings({"ResourceType", "unchecked"})
    public <V> Map<String, V> readArguments(String... argNames) {
        Bundle bundle = getArguments();
        // Without arguments, every key reads its default: false, 0, 0.0, 0L, or null for other
        // prefixes.
        if (bundle == null)
            bundle = new Bundle();
        Map<String, Object> map = new LinkedHashMap<>();
        for (String arg : argNames) {
            // An empty name throws StringIndexOutOfBoundsException. 'B' and 'L' names fall to the
            // default branch; a 'B' name reads null, because putArguments merged that bundle under
            // its own keys.
            switch (arg.charAt(0)) {
                case 's':
                    map.put(arg, DataUtil.toStr(bundle.getString(arg)));
                    break;
                case 'b':
                    // 'b' entries are never null, which the unboxing cast in onCreateView relies
                    // on.
                    map.put(arg, bundle.getBoolean(arg, false));
                    break;
                case 'i':
                    map.put(arg, bundle.getInt(arg, 0));
                    break;
                case 'd':
                    map.put(arg, bundle.getDouble(arg, 0));
                    break;
                case 'l':
                    map.put(arg, bundle.getLong(arg, 0));
                    break;
                default:
                    map.put(arg, bundle.get(arg));
            }
        }
        return (Map<String, V>) map;
    }

    /**
     * Show a message.
     *
     * @param msg The message to be shown.
     */
    public void logMessage(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * The same as {@link #logMessage(String)}.
     */
    public void showToast(String msg) {
        logMessage(msg);
    }

    /**
     * Runs the specified {@link Runnable} after specified milliseconds.
     *
     * @param r     The Runnable that will be executed.
     * @param delay The delay (in milliseconds) until the Runnable
     *              will be executed.
     */
    public void postDelayed(Runnable r, int delay) {
        ThreadUtils.postDelayed(r, delay);
    }

    /**
     * Runs the specified {@link Runnable} at once.
     *
     * @param r The Runnable that will be executed.
     * @see #postDelayed(Runnable, int)
     */
    public void postToMain(Runnable r) {
        ThreadUtils.post(r);
    }

    /**
     * Removes the specified {@link Runnable} from the queue, if it is waiting there.
     *
     * @param r The Runnable that will no longer be executed.
     * @see #postDelayed(Runnable, int)
     */
    public void removeCallbacks(Runnable r) {
        ThreadUtils.remove(r);
    }

    /**
     * Read values from {@link SharedPreferences}.
     *
     * @param prefix The name of the corresponding {@link SharedPreferences}.
     * @param arg    The keys to read.
     * @return A map contains read data.
     * @see PrefsUtils#read(String, String[])
     */
    @SuppressWarnings("unchecked")
    public <V> Map<String, V> readPreferences(String prefix, String... arg) {
        return (Map<String, V>) (Map) PrefsUtils.read(prefix, arg);
    }

    /**
     * Write and save values to {@link SharedPreferences}.
     *
     * @param prefix The name of the corresponding {@link SharedPreferences}.
     * @param arg    The keys to write.
     * @param value  The corresponding values of the keys.
     * @see PrefsUtils#write(String, String[], Object[])
     */
    public void writePreferences(String prefix, String[] arg, Object[] value) {
        PrefsUtils.write(prefix, arg, value);
    }

    /**
     * Get {@link SharedPreferences.Editor} by {@code prefix}.
     *
     * @param prefix The name of the corresponding {@link SharedPreferences}.
     * @return A {@link SharedPreferences.Editor} object.
     */
    public SharedPreferences.Editor getPreferenceEditor(String prefix) {
        return PrefsUtils.edit(prefix);
    }

    /**
     * Execute event by ID in a new thread within a thread pool.
     *
     * @param id   The ID of event.
     * @param args The parameters sent to call event.
     * @return Always {@code null}.
     */
    public Future<?> executeAsync(final int id, final Object... args) {
        // The pool is created lazily with two threads. A size passed to initThreadPool only takes
        // effect if it is called before this.
        initThreadPool(2);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // onEvent runs on a pool thread, so it must not touch views directly; use postOnUi
                // or runNow for that.
                onEvent(id, args);
            }
        });
        // No Future is kept; the return value is always null.
        return null;
    }

    /**
     * This event will be invoked after {@link #executeAsync(int, Object...)},
     * to perform non-UI operating methods, like saving data into database or SP.
     *
     * @param id   The ID of event.
     * @param args The parameters sent to call event.
     */
    public void onEvent(int id, Object... args) {
    }

    /**
     * The properties of {@link Executors#newFixedThreadPool(int)} are applied, to initialize
     * the fixed thread pool size.
     *
     * @param threadSize the size of thread pool
     */
    public void initThreadPool(int threadSize) {
        // Does nothing once the pool exists, even after it has been shut down.
        if (executor == null)
            executor = Executors.newFixedThreadPool(threadSize);
    }

    /**
     * Shutdown the thread pool.
     */
    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown())
            executor.shutdownNow();
    }

    /**
     * The same as {@link Activity#runOnUiThread(Runnable)}
     *
     * @param runnable The Runnable that will be executed.
     */
    public final void postOnUi(Runnable runnable) {
        // Dropped without notice when detached or while the activity is finishing.
        if (isAlive())
            getActivity().runOnUiThread(runnable);
    }

    /**
     * Runs the task at once on the main thread, otherwise posts it to the UI thread.
     */
    public final void runNow(Runnable runnable) {
        // On the main thread the task runs before runNow returns. Elsewhere it is posted and may
        // be dropped by postOnUi.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnUi(runnable);
        }
    }

    /**
     * Handle {@link KeyEvent#KEYCODE_BACK}.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the ACTION_DOWN of the back key is handled; the matching ACTION_UP is returned as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            handled = onBackHandled();
            // With a target fragment, RESULT_CANCELED is delivered, the stack is popped and the
            // event counts as handled, whatever onBackHandled returned. isBackIntercepted is not
            // consulted on this path.
            if (dispatchResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null)) {
                handled = true;
                popBackStack();
            }
        }
        return handled;
    }

    /**
     * Do something before the fragment pops back to previous one.
     * If you have some child components to be handled back, you may review it by return true.
     *
     * @return whether the back action is allowed to be handled.
     */
    protected boolean onBackHandled() {
        return false;
    }

    /**
     * Whether the back navigation is intercepted by this {@code Fragment}.
     */
    public boolean isBackIntercepted() {
        return false;
    }

    /**
     * Return an instance of {@link WindowManager}.
     *
     * @return The current {@link WindowManager}.
     */
    public final WindowManager getWindowManager() {
        // Requires an attached activity, which onDestroy relies on when removing window views.
        return getActivity().getWindowManager();
    }

    /**
     * Return a color integer associated with a particular resource ID.
     *
     * @param id The desired resource identifier, as generated by the aapt
     *           tool. This integer encodes the package, type, and resource
     *           entry. The value 0 is an invalid identifier.
     * @return A single color value in the form 0xAARRGGBB.
     */
    @ColorInt
    public final int getResColor(int id) {
        return ResourcesCompat.getColor(getResources(), id, getContext().getTheme());
    }

    /**
     * Clear the stored app info and start the registered activity.
     */
    public void logout() {
        // Does nothing unless a login activity class is registered. commit writes synchronously
        // and clears every key in "app_info", including the token getUserToken reads.
        if (ClassHolder.registeredClass != null) {
            getPreferenceEditor("app_info").clear().commit();
            launchActivity(ClassHolder.registeredClass, false);
        }
    }

    /**
     * Manage resources and attached views when Destroy {@code Fragment}.
     *
     * @see #shutdownExecutor()
     */
    @Override
    public void onDestroy() {
        // shutdownNow interrupts running onEvent tasks. The executor is not recreated afterwards,
        // so later executeAsync calls are rejected by it.
        shutdownExecutor();
        if (dialogs != null) {
            int size = dialogs.size();
            for (int i = 0; i < size; i++) {
                DialogHolder holder = dialogs.valueAt(i);
                // Showing dialogs and popups are dismissed so their windows do not outlive the
                // activity; both maps are then dropped.
                if (holder.dialog.isShowing())
                    holder.dialog.dismiss();
            }
            dialogs = null;
        }
        if (popups != null) {
            int size = popups.size();
            for (int i = 0; i < size; i++) {
                PopupHolder holder = popups.valueAt(i);
                if (holder.popup.isShowing())
                    holder.popup.dismiss();
            }
            popups = null;
        }
        if (windowViews != null) {
            int size = windowViews.size();
            WindowManager manager = getWindowManager();
            for (int i = 0; i < size; i++) {
                if (windowViews.keyAt(i) == 0)
                    manager.removeView(windowViews.valueAt(i));
            }
        }
        // Pairs with the guarded registration in initBase.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Ends the page started in onCreateView, under the same simple class name.
        TCAgent.onPageEnd(getContext(), getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * Whether the flexible bar shows the navigation (back) icon; {@code true} by default.
     */
    protected boolean isBackEnabled() {
        return true;
    }

    /**
     * Whether this component should add {@link BZFlexibleAppBarLayout} to itself.
     *
     * @return Whether it has {@link BZFlexibleAppBarLayout} as header view.
     */
    protected boolean hasAppBar() {
        return true;
    }

    /**
     * Return menu resource of the current page.
     *
     * @return Menu resource.
     */
    protected int getMenuRes() {
        return -1;
    }

    /**
     * Return navigation icon resource of the flexible bar.
     *
     * @return drawable resource.
     */
    protected int getNavigationIconRes() {
        return -1;
    }

    protected String getUserToken() {
        // Reads from the same "app_info" preferences that logout clears.
        Map<String, Object> map = readPreferences("app_info", new String[]{"s_user_token"});
        return (String) map.get("s_user_token");
    }

    /**
     * Return the layout resource of the current page.
     *
     * @return Layout resource ID.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Return the customized view, or {@code null} to inflate {@link #getLayoutId()} instead.
     *
     * @return the view that displayed in the {@code Fragment}.
     */
    protected View onCreateCustomView() {
        return null;
    }

    /**
     * Receive threadMode = {@link ThreadMode#BACKGROUND} EventBus callback.
     * We may override the method and do something.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceivedEventMessageWithBackground(EventMessage msg) {
        // Only messages matching this class are logged. BACKGROUND callbacks run off the main
        // thread, so overrides must not touch views directly.
        if (msg.matchesClassName(this))
            Logger.debug(msg.toString());
    }

    /**
     * Receive threadMode = {@link ThreadMode#POSTING} EventBus callback.
     * We may override the method and do something.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReceivedEventMessageWithPosting(EventMessage msg) {
        // POSTING runs on whatever thread posted the message.
        if (msg.matchesClassName(this))
            Logger.debug(msg.toString());
    }

    /**
     * Receive threadMode = {@link ThreadMode#MAIN} EventBus callback.
     * We may override the method and do something.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEventMessageWithMain(EventMessage msg) {
        if (msg.matchesClassName(this))
            Logger.debug(msg.toString());
    }

    /**
     * Receive threadMode = {@link ThreadMode#ASYNC} EventBus callback.
     * We may override the method and do something.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceivedEventMessageWithAsync(EventMessage msg) {
        // ASYNC always runs on a separate thread, never the main thread.
        if (msg.matchesClassName(this))
            Logger.debug(msg.toString());
    }

    /**
     * Hold the data of dialog.
     */
    private static class DialogHolder {
        /**
         * Holds the args and tag from the most recent showDialog call for this id.
         */
        public Bundle args;
        public Object tag;
        public Dialog dialog;
    }

    private static class PopupHolder {
        public Bundle args;
        public Object tag;
        public PopupWindow popup;
    }
}
