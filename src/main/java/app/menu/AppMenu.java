/*
 * Combines SupportMenu and SubMenu into one interface and adds no members.
 */
package app.menu;

import android.view.SubMenu;

import androidx.core.internal.view.SupportMenu;

public interface AppMenu extends SupportMenu, SubMenu {
}
