/*
 * Pager adapter over a prepared list of views. Each page is its own view, added to the pager when
 * needed and removed when the pager lets it go.
 */
package com.melsavio.keymap.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of views, one view a page.
 */
public class QuickPageAdapter<T extends View> extends PagerAdapter {
    private final List<T> mViews;

    public QuickPageAdapter(List<T> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing it here is what lets the same view be added again later, since a view cannot
        // have two parents.
        container.removeView((View) object);
    }
}
