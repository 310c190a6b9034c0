/*
 * Binds each VideoItem to a video_item row, reusing recycled rows. It writes the hidden id into a
 * text view of the row, so the value can be read back from the tapped view itself, and it starts
 * the thumbnail load on every bind.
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
 * Shows each featured item with its title and thumbnail, and keeps its id in the row
 */
public class VideoAdapter extends ArrayAdapter<VideoItem> {

    public VideoAdapter(Context context, List<VideoItem> videos) {
        // The layout passed up is the same one getView inflates itself; the superclass's default
        // view is never used.
        super(context, R.layout.video_item, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.video_item, parent, false);
        }
        VideoItem video = getItem(position);
        ((TextView) row.findViewById(R.id.video_title)).setText(video.getTitle());
        ((TextView) row.findViewById(R.id.hiddenVideoID)).setText(video.getHiddenVideoId());
        // Runs on recycled rows too, so the tag always names this item's thumbnail and a stale
        // load is dropped.
        ThumbnailTask.load(row.findViewById(R.id.video_thumb), video.getThumbUrl());
        return row;
    }
}
