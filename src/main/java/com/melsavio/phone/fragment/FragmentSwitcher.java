/*
 * Manages a set of selectable mode types, lazily creates and caches one fragment per type, and
 * swaps the visible fragment inside R.id.root by hiding the old one and adding or showing the new
 * one. A type must be registered through selectType or addType before getFragment or switchTo will
 * act on it. createTabView builds a tab strip with one tab per registered type, and clicking a tab
 * calls switchTo. A DismissEvent subscription made in the constructor re-applies the strip's
 * visibility setting until release is called.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.launcher.ui.LauncherFragment;
import com.melsavio.phone.dialog.DialogSwitchMode;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.DismissEvent;
import com.melsavio.television.fragment.FragmentTelevision;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FragmentSwitcher {
    /**
     * 可以选择打开的
     */
    private Set<Integer> fragmentTypes = new LinkedHashSet<>();
    /**
     * One fragment per type, kept for the switcher's lifetime; switching back to a type shows the
     * same instance, because old fragments are hidden, not removed.
     */
    private Map<Integer, BaseFragment> fragmentCache = new HashMap<>();
    /**
     * Null until createTabView builds a strip, which happens only for two or more types;
     * updateTabs and the dismiss handler do nothing while it is null.
     */
    LinearLayout tabContainer;
    BaseFragment currentFragment;
    private int selectedType = -1;
    /**
     * -1 until the first successful switchTo, so updateTabs called with it highlights nothing.
     */
    private int currentType = -1;

    /**
     * The subscription starts here, so every instance holds an RxBus subscriber until release is
     * called.
     */
    public FragmentSwitcher() {
        subscribeModeChange();
    }

    private Subscription subscription;

    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Marks the type as selected, registers it and eagerly builds its fragment; it does not show
     * anything, which is left to switchTo.
     */
    public void selectType(int type) {
        selectedType = type;
        fragmentTypes.add(type);
        if (!fragmentCache.containsKey(type)) {
            BaseFragment fragment = createFragment(type);
            fragmentCache.put(type, fragment);
        }
    }

    /**
     * Registers the type without creating its fragment; getFragment creates it on first request.
     */
    public void addType(int type) {
        fragmentTypes.add(type);
    }

    public int getSelectedType() {
        return selectedType;
    }

    /**
     * Maps 2 to LauncherFragment, 3 to FragmentPhone and 4 to FragmentTelevision; any other value,
     * such as 0 or 1, falls to ClassicalFragment.
     */
    private BaseFragment createFragment(int type) {
        BaseFragment ret;
        switch (type) {
            case 2:
                ret = new LauncherFragment();
                break;
            case 3:
                ret = new FragmentPhone();
                break;
            case 4:
                ret = new FragmentTelevision();
                break;
            default:
                ret = new ClassicalFragment();
                break;
        }
        return ret;
    }

    /**
     * Returns null for a type that was never registered; otherwise it creates the fragment on
     * first use and caches it.
     */
    public BaseFragment getFragment(int type) {
        BaseFragment ret = null;
        if (fragmentTypes.contains(type)) {
            if (!fragmentCache.containsKey(type)) {
                BaseFragment fragment = createFragment(type);
                fragmentCache.put(type, fragment);
            }
            ret = fragmentCache.get(type);
        }
        return ret;
    }

    private int getTitleRes(int type) {
        BaseFragment fragment = getFragment(type);
        // Yields 0 when the type is not registered, so no fragment exists to ask.
        return fragment == null ? 0 : fragment.getModeTitleResId();
    }

    /**
     * Does nothing when the type is unregistered, is already current, or the context is not a
     * FragmentActivity.
     */
    public void switchTo(final Context context, int type) {
        BaseFragment target = getFragment(type);
        if (target != null && currentType != type && context instanceof FragmentActivity) {
            // A classical fragment is also stored on the main activity's fragment field so that
            // activity references the one being shown.
            if (target instanceof ClassicalFragment) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).fragment = (ClassicalFragment) target;
                }
            }
            FragmentTransaction ft;
            ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            FileItem currentEntry = null;
            // On the first switch there is no previous fragment, so the target receives a null
            // entry.
            if (currentFragment != null) {
                ft.hide(currentFragment);
                // The previous fragment's current entry is handed to the target so the new mode
                // can open at the same location.
                currentEntry = currentFragment.getCurrentEntry();
            }
            target.onEntrySelected(currentEntry);

            // The first display adds the fragment to R.id.root with commitAllowingStateLoss; later
            // displays only show the hidden instance with a normal commit.
            if (!target.isAdded()) {
                ft.add(R.id.root, target).commitAllowingStateLoss();
            } else {
                ft.show(target).commit();
            }
            currentFragment = target;
            this.currentType = type;
            updateTabs(context, type);
            // The choice is saved under FRAGMENT_TYPE_KEY only when there is more than one type to
            // choose from.
            if (fragmentTypes.size() > 1) {
                PreferenceUtils.setInt(context, "FRAGMENT_TYPE_KEY", type);
            }
            if (context instanceof MainActivity) {
                // When the target implements ActionModeCallback, the main activity's handleTask is
                // given it, only after it has been made current.
                if (target instanceof ActionModeCallback) {
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.handleTask((ActionModeCallback) target);
                }
            }
        }
    }

    /**
     * Children without an icon or text view are skipped. Highlighting uses the type stored in each
     * tab's tag: the match gets white text and a visible icon, and the others get assist-colored
     * text and a hidden icon. A negative selectType leaves every tab unchanged.
     */
    public void updateTabs(final Context context, int selectType) {
        if (tabContainer != null) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View child = tabContainer.getChildAt(i);
                View iconView = child.findViewById(R.id.icon);
                TextView textView = (TextView) child.findViewById(R.id.text);
                if (selectType >= 0 && iconView != null && textView != null) {
                    int type = (int) child.getTag();
                    if (selectType == type) {
                        textView.setTextColor(context.getResources().getColor(R.color.color_white_text));
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setTextColor(context.getResources().getColor(R.color.color_text_assist));
                        iconView.setVisibility(View.GONE);

                    }
                }
            }
        }

    }

    /**
     * Returns null when fewer than two types are registered or the selected type is 4. Otherwise
     * it builds one tab per type in insertion order, with a separator between tabs; for example,
     * three types give tab, line, tab, line, tab, which is five children.
     */
    public View createTabView(final Context context) {
        View ret = null;
        if (fragmentTypes != null && fragmentTypes.size() > 1) {
            if (getSelectedType() == 4) {
                return ret;
            }
            tabContainer = new LinearLayout(context);
            tabContainer.setBackgroundResource(R.color.color_mode_bg);
            boolean first = true;
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            for (final int i : fragmentTypes) {
                if (first) {
                    first = false;
                } else {
                    View lineView = layoutInflater.inflate(R.layout.yline_layout, tabContainer, false);
                    // The -1 tag keeps a separator from ever matching a real selected type in
                    // updateTabs.
                    lineView.setTag(-1);
                    tabContainer.addView(lineView);
                }
                View v = layoutInflater.inflate(R.layout.icon_text_layout, tabContainer, false);
                ((TextView) v.findViewById(R.id.text)).setText(context.getResources().getString(getTitleRes(i)));
                v.setTag(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the type this tab was built for, so the click switches to
                        // it and records the switch.
                        int selectType = (int) v.getTag();
                        switchTo(context,selectType);
                        EventStatistics.recordModeSwitch(selectType);

                    }
                });
                // Every tab gets a mode-dialog listener, but only the last tab's button is made
                // visible below.
                v.findViewById(R.id.switch_mode_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogSwitchMode dialogSwitchMode = new DialogSwitchMode(context,tabContainer, getCurrentType());
                        dialogSwitchMode.show();
                    }
                });
                tabContainer.addView(v);
            }
            View lastChild = tabContainer.getChildAt(tabContainer.getChildCount() - 1);
            lastChild.findViewById(R.id.switch_mode_button).setVisibility(View.VISIBLE);
            // Highlights the tab for the fragment currently shown, if a switch has already
            // happened.
            updateTabs(context, currentType);

            //如果设置了不显示 则保持gone
            if (AppSettings.isSwitchView()) {
                tabContainer.setVisibility(View.VISIBLE);
            } else {
                tabContainer.setVisibility(View.GONE);
            }

            ret = tabContainer;

        }
        return ret;
    }

    /**
     * Events are delivered on the main thread, where it is safe to change tabContainer's
     * visibility.
     */
    private void subscribeModeChange() {
        subscription = RxBus.getInstance().observe(DismissEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onDismissEvent((DismissEvent) o);
                    }

                    // Re-reads the switch-view setting on each event, so a toggle posted from the
                    // settings menu shows or hides the strip at once.
                    public void onDismissEvent(DismissEvent dismissEvent) {
                        if (tabContainer == null) {
                            return;
                        }
                        //如果设置了不显示 则保持gone
                        if (AppSettings.isSwitchView()) {
                            tabContainer.setVisibility(View.VISIBLE);
                        } else {
                            tabContainer.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public int getCurrentType() {
        return currentType;
    }
}
