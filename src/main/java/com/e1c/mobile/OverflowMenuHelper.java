package com.e1c.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Builds and shows a floating toolbar popup from a menu. Items that fit within the allowed width
 * go in the main row, and the rest go into an overflow list.
 */
public final class OverflowMenuHelper {

    public final Window window;
    public final MenuItemOwner overflowController;
    public final Rect anchorBounds = new Rect();
    public final Rect lastBounds = new Rect();

    /**
     * Holds the labels shown on the last build; comparing against them decides whether to rebuild.
     */
    public ArrayList lastItems = new ArrayList();
    public boolean needsRebuild = true;
    public MenuBuilder menu;
    public MenuItem.OnMenuItemClickListener itemClickListener = noOpListener;

    public OverflowMenuHelper(App activity, Window window, View view) {
        this.window = window;
        this.overflowController = new MenuItemOwner(activity, view);
    }

    public final OverflowMenuCallback menuCallback = new OverflowMenuCallback(this);

    public static final NoOpItemClickListener noOpListener = new NoOpItemClickListener();

    public static AnimatorSet createFadeAnimator(View view, int startDelay, AnimatorListenerAdapter adapter) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(100L);
        animatorSet.playTogether(animator);
        animatorSet.setStartDelay(startDelay);
        animatorSet.addListener(adapter);
        return animatorSet;
    }

    /**
     * Flattens enabled, visible items in order, replacing each submenu item with its children. A
     * null menu gives an empty list.
     */
    public static ArrayList collectVisibleItems(Menu menu) {
        ArrayList items = new ArrayList();
        int size = menu == null ? 0 : menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible() || !item.isEnabled()) continue;
            SubMenu childMenu = item.getSubMenu();
            if (childMenu != null) {
                items.addAll(collectVisibleItems(childMenu));
            } else {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Rebuilds the panel only when item labels change or a rebuild was requested, then shows the
     * popup or moves it when the anchor has moved.
     */
    public final void layoutOverflowItems() {
        ArrayList menuItems = collectVisibleItems(menu);

        boolean contentChanged = !lastItems.equals(extractLabels(menuItems));
        MenuItemOwner panel = this.overflowController;

        if (contentChanged || needsRebuild) {
            // Hides a visible panel before its content is replaced.
            if (!panel.hidden) {
                panel.dismissed = false;
                panel.hidden = true;
                panel.dismissAnimation.cancel();
                panel.hideAnimation.start();
                panel.touchableArea.setEmpty();
            }

            panel.onMenuItemClickListener = itemClickListener;
            panel.preparePopupContent();

            panel.overflowPanelSize = null;
            panel.mainPanelSize = null;
            panel.overflowOpen = false;

            ViewGroup measureLayout = panel.mainPanel;
            measureLayout.removeAllViews();

            SmartToolbar.SmartToolbarPopup.OverflowPanel listPanel = panel.overflowPanel;
            android.widget.ListAdapter listAdapter = listPanel.getAdapter();
            if (listAdapter instanceof android.widget.ArrayAdapter) {
                ((android.widget.ArrayAdapter) listAdapter).clear();
            }
            listPanel.setAdapter(listAdapter);

            panel.contentContainer.removeAllViews();

            View root = panel.parentView;
            Rect visibleFrame = panel.displayFrame;
            root.getWindowVisibleDisplayFrame(visibleFrame);

            Resources res = root.getResources();
            int sidePadding = res.getDimensionPixelSize(R.dimen.toolbar_icon_padding);
            int screenWidth = visibleFrame.width() - sidePadding * 2;
            int maxWidth = Math.min(res.getDimensionPixelSize(R.dimen.overflow_max_panel_width), screenWidth);

            LinkedList itemQueue = new LinkedList(menuItems);
            measureLayout.removeAllViews();
            measureLayout.setPadding(0, 0, 0, 0);

            boolean firstItem = true;
            int remainingWidth = maxWidth;
            R.OverflowSpacing spacing = panel.overflowButtonSize;

            // Greedy fill: items are taken in order until one does not fit, and everything from
            // that item on goes to the overflow list.
            while (!itemQueue.isEmpty()) {
                MenuItem item = (MenuItem) itemQueue.peek();

                int maxItemWidth = maxWidth;
                // With more than one item, one overflow-button width is reserved so the overflow
                // button can appear next to the items.
                if (menuItems.size() > 1) {
                    maxItemWidth -= spacing.width;
                }

                View itemView;
                boolean iconOnly = isIconOnly(item);
                App activity = panel.app;

                if (iconOnly) {
                    itemView = LayoutInflater.from(activity).inflate(R.layout.toolbar_overflow_icon_item, null);
                    ImageButton imageButton = itemView.findViewById(R.id.toolbar_overflow_icon);
                    imageButton.setImageDrawable(item.getIcon());
                } else {
                    Button button = (Button) LayoutInflater.from(activity).inflate(R.layout.toolbar_overflow_item, null);
                    button.setText(item.getTitle());
                    button.setContentDescription(item.getTitle());
                    button.setEllipsize(TextUtils.TruncateAt.END);
                    button.setMaxWidth(maxItemWidth);
                    itemView = button;
                }

                if (firstItem) {
                    firstItem = false;
                    // The first item gets 1.5 times its start padding, and the last item gets 1.5
                    // times its end padding.
                    int paddingStart = (int) (itemView.getPaddingLeft() * 1.5);
                    itemView.setPadding(paddingStart, itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
                }

                if (itemQueue.size() == 1) {
                    int paddingEnd = (int) (itemView.getPaddingRight() * 1.5);
                    itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), paddingEnd, itemView.getPaddingBottom());
                }

                itemView.measure(0, 0);
                int measuredWidth = Math.min(itemView.getMeasuredWidth(), maxItemWidth);

                // An item fits if it leaves room for the overflow button, or if it is the last
                // item and fits in the exact remaining width.
                boolean fitsWithSeparator = measuredWidth <= (remainingWidth - spacing.width);
                boolean fitsAtEnd = itemQueue.size() == 1 && measuredWidth <= remainingWidth;

                if (!fitsWithSeparator && !fitsAtEnd) {
                    // Makes room for the overflow button at the end of the row.
                    measureLayout.setPadding(0, 0, spacing.width, 0);
                    break;
                }

                View clickTarget = iconOnly ? itemView.findViewById(R.id.toolbar_overflow_icon) : itemView;
                clickTarget.setTag(item);
                clickTarget.setOnClickListener(panel.menuItemButtonClickListener);

                measureLayout.addView(itemView);
                android.view.ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = measuredWidth;
                itemView.setLayoutParams(params);

                remainingWidth -= measuredWidth;
                itemQueue.pop();
            }

            // The measure layout must be detached here for it to be measured on its own.
            if (measureLayout.getParent() != null) {
                throw new IllegalStateException();
            }

            measureLayout.measure(0, 0);
            panel.mainPanelSize = new R.OverflowSpacing(measureLayout.getMeasuredWidth(), measureLayout.getMeasuredHeight(), 1);

            if (!itemQueue.isEmpty()) {
                int remainingCount = itemQueue.size();
                android.widget.ArrayAdapter arrayAdapter = (android.widget.ArrayAdapter) listPanel.getAdapter();
                arrayAdapter.clear();
                for (int idx = 0; idx < remainingCount; idx++) {
                    arrayAdapter.add((MenuItem) itemQueue.get(idx));
                }
                listPanel.setAdapter(arrayAdapter);

                // An upward-opening list sits at the top; otherwise it goes below the main row's
                // height.
                if (panel.openOverflowUpwards) {
                    listPanel.setY(0.0f);
                } else {
                    listPanel.setY(spacing.height);
                }

                int listMaxWidth = 0;
                int count = listPanel.getAdapter().getCount();
                for (int idx = 0; idx < count; idx++) {
                    MenuItem listItem = (MenuItem) listPanel.getAdapter().getItem(idx);
                    // Reuses the chainValidator views to measure each row's width.
                    CertificateChainValidator chainValidator = panel.chainValidator;
                    View listItemView;
                    if (isIconOnly(listItem)) {
                        listItemView = (View) chainValidator._icon_view;
                        ImageView imageView = listItemView.findViewById(R.id.title_action_icon);
                        imageView.setImageDrawable(listItem.getIcon());
                    } else {
                        CharSequence title = listItem.getTitle();
                        TextView textView = (TextView) chainValidator._title_view;
                        listItemView = textView;
                        textView.setText(title);
                    }
                    listItemView.measure(0, 0);
                    listMaxWidth = Math.max(listItemView.getMeasuredWidth(), listMaxWidth);
                }

                // The list is never narrower than the overflow button.
                listMaxWidth = Math.max(listMaxWidth, spacing.width);
                // The list height is computed for 4 rows.
                int rowHeight = panel.calculateOverflowHeight(4);
                panel.overflowPanelSize = new R.OverflowSpacing(listMaxWidth, rowHeight, 1);

                MenuItemOwner.setSize(listPanel, listMaxWidth, rowHeight);
            }

            panel.refreshLayout();
            lastItems = extractLabels(menuItems);
        }

        boolean panelShowing = panel.isShowing();
        Point point = panel.popupPosition;
        PopupWindow popup = panel.popupWindow;

        Rect lastRect = this.lastBounds;
        Rect anchorRect = this.anchorBounds;

        // When the panel is not showing, it is shown at the computed position. When it is showing,
        // it is only repositioned if the anchor rectangle changed since the last call.
        if (!panelShowing) {
            if (!panel.isShowing()) {
                panel.dismissed = false;
                panel.hidden = false;
                panel.hideAnimation.cancel();
                panel.dismissAnimation.cancel();
                panel.preparePopupContent();
                panel.computePosition(anchorRect);
                panel.updatePopupSize();
                popup.showAtLocation(panel.parentView, 0, point.x, point.y);
                panel.showAnimation.start();
            }
        } else if (!lastRect.equals(anchorRect) && panel.isShowing() && popup.isShowing()) {
            panel.preparePopupContent();
            panel.computePosition(anchorRect);
            panel.updatePopupSize();
            popup.update(point.x, point.y, popup.getWidth(), popup.getHeight());
        }

        needsRebuild = false;
        lastRect.set(anchorRect);
    }

    public static boolean isIconOnly(MenuItem item) {
        return TextUtils.isEmpty(item.getTitle()) && item.getIcon() != null;
    }

    /**
     * Uses the icon as the label for icon-only items and the title otherwise; this is used to
     * detect changes.
     */
    public static ArrayList extractLabels(ArrayList items) {
        ArrayList labels = new ArrayList();
        for (Object obj : items) {
            MenuItem item = (MenuItem) obj;
            Object label = isIconOnly(item) ? item.getIcon() : item.getTitle();
            labels.add(label);
        }
        return labels;
    }
}
