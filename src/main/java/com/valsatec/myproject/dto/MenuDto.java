/*
 * Plain holder for one menu entry: an id, a display name, an image value stored as an int, and a
 * notification string. getUnreadCount turns that string into a number for display.
 */
package com.valsatec.myproject.dto;

public class MenuDto {

    private int menuItemId;
    private String menuItemName;
    private int menuItemImage;
    private String menuNotification;

    public int getMenuItemImage() {
        return menuItemImage;
    }

    public void setMenuItemImage(int menuItemImage) {
        this.menuItemImage = menuItemImage;
    }

    public String getMenuNotification() {
        return menuNotification;
    }

    public void setMenuNotification(String menuNotification) {
        this.menuNotification = menuNotification;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(int menuItemId) {
        this.menuItemId = menuItemId;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }

    /**
     * Returns 0 when the notification is null or not a whole number: "3" gives 3, while "" and
     * "abc" give 0 because the parse exception is caught.
     */
    public int getUnreadCount() {
        int unreadCount = 0;
        try {
            if (null != menuNotification) {
                unreadCount = Integer.parseInt(menuNotification);
            }
        } catch (Exception e) {
        }
        return unreadCount;
    }

}
