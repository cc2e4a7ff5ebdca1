package com.quavitec.bzframeworkui;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.log.Logger;
import com.quavitec.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * The activity that hosts the fragments. It shows the {@link Fragment} class named by the extras
 * {@code what_ultimate_key = key_ultimate_frag_jump} and {@code ultimate_jump_class}, with the other
 * extras as its arguments (see
 * {@link BaseFragment#launchActivity(Class, String[], Object[], boolean)}); without them, the
 * class named by its own {@code ultimate_jump_class} meta-data in the manifest.
 */
public class BZPresentActivity extends AppCompatActivity implements PresenterHost {

    /**
     * Sets the content, registers EventBus, then calls {@link #initView()}, shows the jump fragment
     * and calls {@link #handleIntent(Bundle)}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAboveLollipop() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (getContentLayout() != 0)
            setContentView(getContentLayout());
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initView();
        // A restored activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null)
            showJumpFragment();
        handleIntent(savedInstanceState);
    }

    /**
     * Show the fragment named by the intent extras, or else by the activity's meta-data.
     */
    private void showJumpFragment() {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        try {
            Class<?> cls = null;
            if ("key_ultimate_frag_jump".equals(extras.getString("what_ultimate_key")))
                cls = (Class<?>) extras.getSerializable("ultimate_jump_class");
            else if (!extras.containsKey("ultimate_jump_class")) {
                ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.getString("ultimate_jump_class") != null)
                    cls = Class.forName(info.metaData.getString("ultimate_jump_class"));
            }
            if (cls == null)
                return;
            extras.remove("what_ultimate_key");
            extras.remove("ultimate_jump_class");
            showFragment((Fragment) cls.newInstance(), extras, false);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * The layout of the activity, or 0 to show the fragments in {@code android.R.id.content} only.
     */
    protected int getContentLayout() {
        return 0;
    }

    /**
     * Called after the content view is set.
     */
    protected void initView() {
    }

    /**
     * Called last in {@code onCreate}, after the jump fragment is shown.
     *
     * @param savedInstanceState The saved state, or {@code null}.
     */
    protected void handleIntent(Bundle savedInstanceState) {
    }

    /**
     * Whether the window draws the system bar backgrounds.
     */
    protected boolean isAboveLollipop() {
        return false;
    }

    public void startFragment(Fragment fragment) {
        showFragment(fragment, null, false);
    }

    /**
     * Add the fragment to {@code android.R.id.content} over the current one; the first fragment is
     * not put on the back stack, so going back from it finishes the activity.
     *
     * @param args       The arguments of the fragment, or {@code null} to keep its own.
     * @param useContext Unused.
     */
    public void showFragment(Fragment fragment, Bundle args, boolean useContext) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!EmptyCheck.isEmpty(fm.getFragments()))
            transaction.addToBackStack(tag);
        Fragment current = fm.findFragmentById(android.R.id.content);
        if (args != null)
            fragment.setArguments(args);
        if (!fragment.isAdded())
            transaction.add(android.R.id.content, fragment, tag);
        if (current != null)
            transaction.hide(current);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Offer the back key to the visible {@link BaseFragment} first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof BaseFragment && fragment.isVisible()) {
            BaseFragment base = (BaseFragment) fragment;
            if (!base.handleKeyEvent(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    && !base.isBackIntercepted())
                base.navigateBack(true);
        } else
            super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEventMessageWithMain(EventMessage msg) {
        if (msg.matchesClassName(this))
            Logger.debug(msg.toString());
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public Map<String, Object> readPreferences(String prefix, String... keys) {
        return PrefsUtils.read(prefix, keys);
    }

    public void writePreferences(String prefix, String[] keys, Object[] values) {
        PrefsUtils.write(prefix, keys, values);
    }

    public SharedPreferences.Editor getPreferenceEditor(String prefix) {
        return PrefsUtils.edit(prefix);
    }

    /**
     * Start the activity, then finish this one if {@code finish}.
     */
    public void launchActivity(Class<?> cls, boolean finish) {
        startActivity(new Intent(this, cls));
        if (finish)
            finish();
    }

    public void setOnClickListenersByIds(View.OnClickListener listener, int... ids) {
        for (int id : ids)
            findViewById(id).setOnClickListener(listener);
    }

    @Override
    public FragmentPresenter getFragmentPresenter() {
        return null;
    }
}
