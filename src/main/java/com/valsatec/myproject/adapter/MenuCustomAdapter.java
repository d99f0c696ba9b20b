/*
 * Backs a navigation-menu ListView in which each MenuDto row shows a name and an icon. Row 2 can
 * also show an unread-count badge, and row 5 shows a settings icon. The current selection is held
 * in selectedPosition, which starts at 0. getView gives the row at that position the base colour
 * and white text. change() updates selectedPosition on the list's adapter and restyles the visible
 * child views directly, choosing each row's selected or normal drawable by its adapter position.
 * Special handling depends on fixed positions 0 to 10, so reordering the list changes which row
 * gets the badge, the settings icon and each drawable.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.MenuDto;

import java.util.List;

public class MenuCustomAdapter extends BaseAdapter {
    private Context context;
    /**
     * Row layout inflated in getView; it must contain tv_menu_item_name, tv_menu_notification,
     * iv_menu_item_img, iv_setting and ll_menu, because getView and change() look up all of them.
     */
    private int resourceId;
    private LayoutInflater inflater;
    private List<MenuDto> list;
    /**
     * Set once in the constructor; only row 2 displays it, and only when it is greater than 0.
     */
    private int msgCount;
    /**
     * Text form of msgCount, refreshed each time row 2 is bound with a positive count.
     */
    private String msg = "";
    /**
     * Adapter position that getView draws as selected; it starts at row 0 and is moved by
     * change().
     */
    private int selectedPosition = 0;

    /**
     * Leaves context, inflater and list unset, so getCount and getView need the four-argument
     * constructor.
     */
    public MenuCustomAdapter() {
        super();
    }

    public MenuCustomAdapter(Context context, int layoutResourceId, List<MenuDto> list, int msgCount) {

        this.context = context;
        this.resourceId = layoutResourceId;
        // The inflater is fetched once from the context and reused for every new row.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.msgCount = msgCount;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its child views are cached in a ViewHolder stored as the tag. Recycled rows take that
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);

            holder = new ViewHolder();

            holder.tvItemName = (TextView) convertView
                    .findViewById(R.id.tv_menu_item_name);
            holder.tvNotification = (TextView) convertView
                    .findViewById(R.id.tv_menu_notification);
            holder.ivMenu = (ImageView) convertView
                    .findViewById(R.id.iv_menu_item_img);
            holder.iv_setting = (ImageView) convertView
                    .findViewById(R.id.iv_setting);
            holder.llMenu = (LinearLayout) convertView
                    .findViewById(R.id.ll_menu);

            convertView.setTag(holder);

        } else {
            // the getTag returns the viewHolder object set as a tag to the
            // view
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are read straight from the list by position; the list must hold at least getCount()
        // entries for the whole time the ListView displays it.
        final MenuDto menuItemModel = this.list.get(position);

        holder.tvItemName.setText(menuItemModel.getMenuItemName());
        // The DTO supplies a drawable resource id, which is set as the icon's background rather
        // than its image.
        holder.ivMenu.setBackgroundResource(menuItemModel.getMenuItemImage());
        // Only row 2 may show the badge. Every other row hides it explicitly, because a recycled
        // view may still show the badge from an earlier binding to row 2.
        if (position == 2) {
            try {
                // For example, a count of 3 shows the badge with "3", while a count of 0 or below
                // hides it.
                if (this.msgCount > 0) {
                    this.msg = this.msgCount + "";
                    holder.tvNotification.setVisibility(View.VISIBLE);
                    holder.tvNotification.setText(msg);
                } else {
                    holder.tvNotification.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        } else {
            holder.tvNotification.setVisibility(View.GONE);
        }

        // Row 5 alone shows the settings icon. It is hidden explicitly elsewhere for the same
        // recycling reason as the badge.
        if(position == 5){
            holder.iv_setting.setVisibility(View.VISIBLE);
        } else {
            holder.iv_setting.setVisibility(View.GONE);
        }

        // The row last passed to change() (row 0 at first) gets selected styling here; other rows
        // are reset to the unselected look.
        if (position == selectedPosition) {
            holder.llMenu.setBackgroundColor(context.getResources().getColor(
                    R.color.base_color));
            holder.tvItemName.setTextColor(context.getResources().getColor(
                    R.color.white));
            // Only row 0 switches to its selected drawable here. Any other selected row keeps the
            // DTO icon set above until change() restyles the visible rows.
            if (position == 0) {
                holder.ivMenu.setBackground(context.getResources().getDrawable(
                        R.drawable.dashboard_selected));
            }
        } else {
            // Resets colours that a recycled view may still carry from being the selected row.
            holder.llMenu.setBackgroundColor(Color.TRANSPARENT);
            holder.tvItemName.setTextColor(context.getResources().getColor(
                    R.color.black));
        }
        return convertView;
    }

    /**
     * Restyles the visible child rows so that index looks selected and the rest look normal.
     * index is an adapter position; each visible child is mapped to its adapter position through
     * getFirstVisiblePosition. With fewer than 11 children, getChildAt returns null and the call throws. The
     * catch then ends the loop silently, leaving the earlier rows already restyled.
     */
    public void change(Context context, AdapterView<?> listview, View view,
                       int index) {
        // The list's own adapter keeps the selection for rows it binds later.
        if (listview.getAdapter() instanceof MenuCustomAdapter) {
            ((MenuCustomAdapter) listview.getAdapter()).selectedPosition = index;
        }
        try {
            // The loop visits up to 11 child views, i.e. on-screen rows, not adapter positions;
            // each child's adapter position is computed on the next line.
            for (int i = 0; i < 11; i++) {
                // Example: if adapter row 3 is the first visible row, child 0 maps to pos 3 and
                // child 7 to pos 10. When scrolled, pos can exceed 10; such rows get only the
                // colour changes, because no icon branch below matches them.
                int pos = i + listview.getFirstVisiblePosition();
                TextView textView = (TextView) listview.getChildAt(i)
                        .findViewById(R.id.tv_menu_item_name);
                // Every visible row is first painted with the selected look. The branches below
                // then either keep that look for pos == index or overwrite it with a transparent
                // background and black text.
                listview.getChildAt(i)
                        .findViewById(R.id.ll_menu)
                        .setBackgroundColor(
                                context.getResources().getColor(
                                        R.color.base_color));
                // Each visible row's icon is made visible before its drawable is chosen.
                listview.getChildAt(i)
                        .findViewById(R.id.iv_menu_item_img)
                        .setVisibility(View.VISIBLE);
                textView.setTextColor(context.getResources().getColor(
                        R.color.white));
                // In the selected branch, each position gets its selected drawable, so which icon
                // appears depends only on the row's adapter position.
                if (pos == index) {
                    listview.getChildAt(i)
                            .findViewById(R.id.ll_menu)
                            .setBackgroundColor(
                                    context.getResources().getColor(
                                            R.color.base_color));
                    textView.setTextColor(context.getResources().getColor(
                            R.color.white));
                    if (pos == 0) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.dashboard_selected));
                    } else if (pos == 1) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.appointments_selected));
                    } else if (pos == 2) {
                        // For the selected badge row, the circle turns white and the count text
                        // takes the base colour, so the badge stays readable on the base-colour
                        // background.
                        listview.getChildAt(i)
                                .findViewById(R.id.tv_menu_notification)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.notification_circle_white));
                        ((TextView) listview.getChildAt(i).findViewById(
                                R.id.tv_menu_notification))
                                .setTextColor(context.getResources().getColor(
                                        R.color.base_color));
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.message_selected));
                    } else if (pos == 3) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.mycars_selected));
                    } else if (pos == 4) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.shop_selected));
                    } else if (pos == 5) {
                        // Rows 5, 9 and 10 get the same drawable in both branches, so their icon
                        // does not change with selection.
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.diag));
                    } else if (pos == 6) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.settings_selected));
                    } else if (pos == 7) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.support_selected));
                    } else if (pos == 8) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.feedback_icon_white));
                    } else if (pos == 9) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.about));
                    }else if (pos == 10) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.car_map_pin));
                    }
                } else {
                    // In the unselected branch, rows are reset to a transparent background with
                    // black text, and each position gets its normal drawable.
                    listview.getChildAt(i)
                            .findViewById(R.id.ll_menu)
                            .setBackgroundColor(Color.TRANSPARENT);
                    textView.setTextColor(context.getResources().getColor(
                            R.color.black));
                    if (pos == 0) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.dashboard));
                    } else if (pos == 1) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.appointments));
                    } else if (pos == 2) {
                        // The badge returns to its normal circle with white text, the reverse of
                        // the selected styling above.
                        listview.getChildAt(i)
                                .findViewById(R.id.tv_menu_notification)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.notification_circle));
                        ((TextView) listview.getChildAt(i).findViewById(
                                R.id.tv_menu_notification))
                                .setTextColor(context.getResources().getColor(
                                        R.color.white));
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.message));
                    } else if (pos == 3) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.mycars));
                    } else if (pos == 4) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.shop));
                    } else if (pos == 5) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.diag));
                    } else if (pos == 6) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.settings));
                    } else if (pos == 7) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.support));
                    } else if (pos == 8) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.feedback_icon));
                    } else if (pos == 9) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.about));
                    }else if (pos == 10) {
                        listview.getChildAt(i)
                                .findViewById(R.id.iv_menu_item_img)
                                .setBackground(
                                        context.getResources().getDrawable(
                                                R.drawable.car_map_pin));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Caches a row's child views so that recycled rows in getView skip findViewById; an instance
     * is stored as the row view's tag.
     */
    public class ViewHolder {
        TextView tvItemName, tvNotification;
        ImageView ivMenu, iv_setting;
        LinearLayout llMenu;
    }
}
