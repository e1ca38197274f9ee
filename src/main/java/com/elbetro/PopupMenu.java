/*
 * Shows a popup menu anchored to a view, with icons forced on, and passes its events back to the
 * caller. The constructor links a MenuBuilder and a MenuPopupHelper, with this object as both
 * callbacks. inflate fills that same MenuBuilder, so items should be inflated before show. Item
 * clicks go to the item listener and closing goes to the dismiss listener. A submenu opens in a
 * new popup on the same anchor.
 */
package com.elbetro;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu implements MenuBuilder.Callback, MenuPresenter.Callback {
    private Context context;
    private MenuPopupHelper popupHelper;
    private View anchor;
    private OnMenuItemClickListener menuItemListener;
    private OnDismissListener dismissListener;
    private MenuBuilder menu;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem menuItem);
    }

    public interface OnDismissListener {
        void onDismiss(PopupMenu menu);
    }

    public PopupMenu(Context context, View anchor) {
        this.context = context;
        this.menu = new MenuBuilder(context);
        this.menu.setCallback(this);
        this.anchor = anchor;
        // The helper wraps the same menu instance that inflate fills.
        this.popupHelper = new MenuPopupHelper(context, this.menu, anchor);
        this.popupHelper.setPresenterCallback(this);
        this.popupHelper.setForceShowIcon(true);
    }

    public MenuInflater createMenuInflater() {
        return new SupportMenuInflater(this.context);
    }

    public void inflate(int resId) {
        createMenuInflater().inflate(resId, this.menu);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(this);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Returns false when no listener is set, which tells the menu the click was not handled.
        return this.menuItemListener != null && this.menuItemListener.onMenuItemClick(item);
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        if (subMenu == null) {
            return false;
        }
        // A submenu with no visible items is reported as handled, but no popup is shown for it.
        if (!subMenu.hasVisibleItems()) {
            return true;
        }
        // Submenus open in their own popup anchored to the same view
        MenuPopupHelper subPopup = new MenuPopupHelper(this.context, subMenu, this.anchor);
        subPopup.show();
        return true;
    }

    public void show() {
        this.popupHelper.show();
    }
}
