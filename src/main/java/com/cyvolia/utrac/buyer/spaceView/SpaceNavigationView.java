/*
 * Keeps a list of items and rebuilds every child view from it after each change: adding an item,
 * hiding labels or restoring state. Each item becomes a vertical icon-and-label view that shares
 * the row's free width equally, and the centre button goes in at the half-way index. The selected
 * index is the one piece of state that survives a rebuild. Taps change it, recolour the row and
 * report to the SpaceOnClickListener, and it can be saved to and restored from a Bundle.
 */
package com.cyvolia.utrac.buyer.spaceView;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar: its items in a row of buttons (icon and name), with a round centre button in the
 * middle of the row. The selected item is drawn in the active colour.
 */
public class SpaceNavigationView extends LinearLayout {

    /**
     * Bundle key under which the selected index is saved and read back.
     */
    private static final String CURRENT_ITEM_KEY = "SpaceNavigationView.currentItem";
    private static final int ACTIVE_COLOR = Color.parseColor("#3fa7f3");
    private static final int INACTIVE_COLOR = Color.GRAY;

    private final List<SpaceItem> items = new ArrayList<>();
    /**
     * Item views in item order, without the centre button, so a list index equals the item index
     * in updateSelection.
     */
    private final List<View> itemViews = new ArrayList<>();
    private final CentreButton centreButton;
    private SpaceOnClickListener spaceOnClickListener;
    /**
     * Index into items of the selected one; it starts at the first item and is kept across
     * rebuilds.
     */
    private int currentItem = 0;
    private boolean iconOnly = false;
    private boolean fullBadgeText = false;
    private boolean centreIconColorFilterEnabled = true;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        centreButton = new CentreButton(context);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spaceOnClickListener != null) {
                    spaceOnClickListener.onCentreButtonClick();
                }
            }
        });
        // Applied here so the default white tint is already in place before any icon is set.
        updateCentreIconFilter();
        // With no items yet, the row holds only the centre button.
        buildRow();
    }

    /**
     * Restores the selected item saved by onSaveInstanceState(Bundle); null keeps the first.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt(CURRENT_ITEM_KEY, 0);
        }
        // Rebuilds so that the restored index is coloured as selected.
        buildRow();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_ITEM_KEY, currentItem);
    }

    public void showIconOnly(boolean iconOnly) {
        this.iconOnly = iconOnly;
        buildRow();
    }

    public void addSpaceItem(SpaceItem spaceItem) {
        items.add(spaceItem);
        buildRow();
    }

    public void setCentreButtonIcon(@DrawableRes int icon) {
        centreButton.setImageResource(icon);
        updateCentreIconFilter();
    }

    /**
     * Badges would show their full count rather than a capped one. This bar shows no badges.
     */
    public void shouldShowFullBadgeText(boolean fullBadgeText) {
        this.fullBadgeText = fullBadgeText;
    }

    /**
     * Enabled, the centre icon is tinted white; disabled, it keeps its own colours.
     */
    public void setCentreButtonIconColorFilterEnabled(boolean enabled) {
        centreIconColorFilterEnabled = enabled;
        updateCentreIconFilter();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener spaceOnClickListener) {
        this.spaceOnClickListener = spaceOnClickListener;
    }

    private void updateCentreIconFilter() {
        if (centreIconColorFilterEnabled) {
            centreButton.setColorFilter(Color.WHITE);
        } else {
            centreButton.clearColorFilter();
        }
    }

    /**
     * Lays out the row again: the first half of the items, the centre button, then the rest.
     */
    private void buildRow() {
        removeAllViews();
        itemViews.clear();
        // Integer half: 4 items give 2, so items 0 and 1 sit left of the centre button and items 2
        // and 3 right of it; 5 items also give 2, which puts three items on the right.
        int half = items.size() / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == half) {
                addCentreButton();
            }
            View itemView = createItemView(i, items.get(i));
            itemViews.add(itemView);
            // Width 0 with weight 1 splits the width left over after the centre button equally
            // among the items.
            addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The loop adds the centre button only when an item sits at the half index, and an empty
        // list has none.
        if (items.isEmpty()) {
            addCentreButton();
        }
        // Rebuilt views start uncoloured, so the selection colours are applied again.
        updateSelection();
    }

    private void addCentreButton() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = dp(8);
        // 8 dp on each side keeps the centre button apart from its neighbours.
        params.setMargins(margin, 0, margin, 0);
        addView(centreButton, params);
    }

    private View createItemView(final int index, final SpaceItem item) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setPadding(0, dp(6), 0, dp(6));

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getItemIcon());
        itemView.addView(icon, new LayoutParams(dp(24), dp(24)));

        TextView name = new TextView(getContext());
        name.setText(item.getItemName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        // GONE rather than INVISIBLE, so icon-only items take no space for the label.
        name.setVisibility(iconOnly ? GONE : VISIBLE);
        itemView.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The index is fixed when the view is built; each rebuild creates new listeners with the
        // current indices.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemTapped(index);
            }
        });
        return itemView;
    }

    private void onItemTapped(int index) {
        String name = items.get(index).getItemName();
        // Tapping the selected item leaves the colours as they are and reports a reselection
        // instead of a click.
        if (index == currentItem) {
            if (spaceOnClickListener != null) {
                spaceOnClickListener.onItemReselected(index, name);
            }
            return;
        }
        // Selection and colours change before the listener runs, so the listener sees the new
        // state already drawn.
        currentItem = index;
        updateSelection();
        if (spaceOnClickListener != null) {
            spaceOnClickListener.onItemClick(index, name);
        }
    }

    private void updateSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout itemView = (LinearLayout) itemViews.get(i);
            // Child 0 is the icon and child 1 the label, in the order createItemView adds them.
            int color = i == currentItem ? ACTIVE_COLOR : INACTIVE_COLOR;
            ((ImageView) itemView.getChildAt(0)).setColorFilter(color);
            ((TextView) itemView.getChildAt(1)).setTextColor(color);
        }
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels for this display and drops any fraction:
        // on a screen of density 2.0, dp(8) is 16 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
