/*
 * Makes compound buttons nested at any depth inside this LinearLayout act as one radio group, so
 * checking one unchecks the button checked before it. The hierarchy listener gives each button in
 * a newly attached subtree an id and the shared change listener. When a button becomes checked,
 * that listener unchecks the previous one while ignoreChecks is set, then records the new one and
 * reports its id to the CheckedListener. addView also scans each new child for a button that is
 * already checked, so a checked state from the layout becomes the selection.
 */
package com.prilanix.sharetez;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.concurrent.atomic.AtomicInteger;

public class RecursiveRadioGroup extends LinearLayout {
    /**
     * Counter behind generateViewId; it is atomic so that callers on different threads each get a
     * distinct value.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    private CompoundButton checkedButton;
    private CheckedListener checkedChangeListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private ChildChangeListener hierarchyListener;
    private boolean ignoreChecks = false; // shortcut to facilitate easy check and uncheck

    public RecursiveRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        checkedListener = new CheckedChangeListener();
        hierarchyListener = new ChildChangeListener();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }


    /**
     * Compare-and-set loop: it reads the counter, works out the next value, and retries if another
     * thread moved the counter first. For example, a counter at 0x00FFFFFF returns that value and
     * leaves 1 behind.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = nextViewId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (nextViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Runs from addView before the child is attached. A checked button found here replaces the
     * current selection, and the old button is unchecked with ignoreChecks set so the change
     * listener stays quiet.
     */
    private void checkView(View v) {
        if (v instanceof CompoundButton) {
            CompoundButton cb = ((CompoundButton) v);

            if (cb.isChecked()) {
                ignoreChecks = true;
                if (checkedButton != null) {
                    setViewChecked(checkedButton, false);
                }
                ignoreChecks = false;
                setCheckedView(cb);
            }
        } else if (v instanceof ViewGroup) {
            checkChildren((ViewGroup) v);
        }
    }

    // traverses through all the children in the view to find the checked button & set it
    private void checkChildren(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View childView = root.getChildAt(i);
            checkView(childView);
        }
    }

    private void setViewChecked(View v, boolean checked) {
        if (v != null && v instanceof CompoundButton) {
            CompoundButton cb = ((CompoundButton) v);
            cb.setChecked(checked);
        }
    }

    private void setCheckedView(CompoundButton v) {
        checkedButton = v;
        if (checkedChangeListener != null) {
            // The listener receives the view id, not the button; getCheckedItem gives the button
            // itself.
            checkedChangeListener.onItemChecked(this, v.getId());
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        checkView(child);
        super.addView(child, index, params);
    }

    public CompoundButton getCheckedItem() {
        return checkedButton;
    }

    /**
     * NO_ID while no button is checked.
     */
    public int getCheckedItemId() {
        return checkedButton == null ? NO_ID : checkedButton.getId();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // set currently checked view passed in from layout
        if (checkedButton != null) {
            // Re-checks the button found checked during inflation with the change listener
            // silenced, then reports it to any CheckedListener already set.
            ignoreChecks = true;
            setViewChecked(checkedButton, true);
            ignoreChecks = false;
            setCheckedView(checkedButton);
        }
    }

    public void setOnCheckedChangeListener(CheckedListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // The internal listener stays installed on the layout and an outside one is only chained
        // through delegate, so replacing it never removes the button wiring.
        hierarchyListener.delegate = listener;
    }

    public interface CheckedListener {
        public abstract void onItemChecked(RecursiveRadioGroup parent, int checkedId);
    }

    private class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        public void onChildViewAdded(View parent, View child) {
            if (child instanceof CompoundButton) {
                // Buttons need an id because the CheckedListener reports ids; before API 17 the
                // local counter stands in for View.generateViewId.
                if (child.getId() == NO_ID) {
                    int id = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? generateViewId() : View.generateViewId();
                    child.setId(id);
                }
                ((CompoundButton) child).setOnCheckedChangeListener(checkedListener);

                // delegate hears only about buttons, including nested ones, and for those the
                // parent passed is the button's own container rather than this group.
                if (delegate != null) {
                    delegate.onChildViewAdded(parent, child);
                }
            } else if (child instanceof ViewGroup) {
                // recursively add children
                for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                    // Only buttons already inside the nested group at this moment get wired.
                    onChildViewAdded(child, ((ViewGroup) child).getChildAt(i));
                }
            }
        }

        public void onChildViewRemoved(View parent, View child) {
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    private class CheckedChangeListener implements
            android.widget.CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // prevents from infinite recursion
            if (ignoreChecks) {
                return;
            }
            // An unchecked button is no selection; it only stops being the checked one.
            if (!isChecked) {
                if (buttonView == checkedButton) checkedButton = null;
                return;
            }

            ignoreChecks = true;

            if (checkedButton != null) {
                setViewChecked(checkedButton, false);
            }

            ignoreChecks = false;

            // Runs after ignoreChecks is cleared. For example, checking B while A is checked
            // unchecks A silently, then stores B and reports B's id.
            setCheckedView(buttonView);
        }
    }
}
