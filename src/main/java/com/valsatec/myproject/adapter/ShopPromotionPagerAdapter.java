/*
 * Supplies ViewPager pages for a list of promotions, inflating one pager_item per promotion. Each
 * image is loaded from the session's base URL plus the promotion's image path, and tapping it
 * opens the promotion's link with a view intent. The constructor flag sets each page to half or
 * full pager width, and new pages are inserted at the front of the container.
 */
package com.valsatec.myproject.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.PromotionDTO;
import com.valsatec.myproject.util.AppSession;

import java.util.List;

public class ShopPromotionPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;
    List<String> imageList;
    private List<PromotionDTO> promotionDTOList;
    int[] images;
    private boolean status = false;
    AppSession appSession;

    public ShopPromotionPagerAdapter(Context context, List<PromotionDTO> promotionDTOList, boolean callFrom) {
        this.context = context;
        this.promotionDTOList = promotionDTOList;
        this.status = callFrom;
        appSession = new AppSession(context);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("image_size", String.valueOf(promotionDTOList.size()));

    }

    @Override
    public int getCount() {
        Log.d("image_size2", String.valueOf(promotionDTOList.size()));
        return promotionDTOList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The root of pager_item must be a LinearLayout, since the page object returned by
        // instantiateItem is cast to one here and in destroyItem.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = layoutInflater.inflate(R.layout.pager_item, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

        // A null image path skips loading. Any failure while building the URL or starting the load
        // is ignored, and the page is still added.
        if (promotionDTOList.get(position).getImage() != null) {
            try {
                imageView.setVisibility(View.VISIBLE);
                String imageUrl = appSession.getUrls().getResult().getBaseUrl() + promotionDTOList.get(position).getImage();
                Picasso.with(context).load(imageUrl).into(imageView);
            } catch (
                    Exception ignored) {
            }
        }

        // Inserts the page at child index 0 instead of appending it; the pager matches pages
        // through isViewFromObject, not child order.
        container.addView(itemView, 0);

        // The position is captured, so a tap opens the link at that index of the list as it stands
        // at tap time. A missing or bad link, or no activity to handle it, is only logged.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(promotionDTOList.get(position).getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }catch (Exception e){
                    Log.d("Exception", e.toString());
                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public float getPageWidth(int position) {
        if (status) {
            return (0.5f);
        } else {
            return (1.0f);
        }

    }
}
