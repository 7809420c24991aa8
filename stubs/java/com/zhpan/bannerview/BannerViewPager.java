// Stand-in for BannerViewPager (com.zhpan.bannerview): a FrameLayout around a ViewPager2 showing a BaseBannerAdapter's pages.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    private final ViewPager2 pager;
    private BaseBannerAdapter<T> adapter;
    private int pageMargin;
    private float pageScale = 1f;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Nothing plays by itself here, so there is nothing to stop with the lifecycle. */
    public BannerViewPager<T> registerLifecycleObserver(Lifecycle lifecycle) {
        return this;
    }

    public BannerViewPager<T> setPageMargin(int margin) {
        pageMargin = margin;
        return this;
    }

    public BannerViewPager<T> setScrollDuration(int millis) {
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        return this;
    }

    /** Lets the neighbouring pages show by these widths on the left and right. */
    public BannerViewPager<T> setRevealWidth(int left, int right) {
        RecyclerView rv = (RecyclerView) pager.getChildAt(0);
        rv.setPadding(left, 0, right, 0);
        rv.setClipToPadding(false);
        pager.setOffscreenPageLimit(1);
        return this;
    }

    /** Pages off the centre are shrunk to scale; the style itself is not distinguished. */
    public BannerViewPager<T> setPageStyle(int style, float scale) {
        pageScale = scale;
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
        return this;
    }

    /** Shows data from its first page. */
    public void create(List<T> data) {
        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(pageMargin));
        transformer.addTransformer((page, position) ->
                page.setScaleY(pageScale + (1 - pageScale) * (1 - Math.min(1f, Math.abs(position)))));
        pager.setPageTransformer(transformer);
        adapter.setData(data);
        pager.setCurrentItem(0, false);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }
}
