/*
 * Binds each UrlItem to a row of the layout given at construction. It reuses a recycled row when
 * the list offers one and sets the title, short URL and thumbnail on every bind, so nothing
 * carries over from the row's previous item.
 */
package com.melrirel.ytvu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each saved URL with its title, short URL and thumbnail
 */
public class UrlAdapter extends ArrayAdapter<UrlItem> {
    /**
     * getView inflates this same layout itself, so the id is kept here and not left to the
     * superclass's default view.
     */
    private final int layout;

    public UrlAdapter(Context context, int layout, List<UrlItem> urls) {
        super(context, layout, urls);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        UrlItem url = getItem(position);
        ((TextView) row.findViewById(R.id.url_title)).setText(url.getTitle());
        ((TextView) row.findViewById(R.id.short_url)).setText(url.getShortUrl());
        // Called on every bind, fresh or recycled, so the row's tag always names this item's
        // thumbnail.
        ThumbnailTask.load(row.findViewById(R.id.userVideoThumbImageView1), url.getThumbUrl());
        return row;
    }
}
