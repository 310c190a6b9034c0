/*
 * A ListView that shows VideoItem objects: setVideos wraps the given list in a new VideoAdapter
 * and installs it, replacing any earlier adapter.
 */
package com.melrirel.ytvu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Custom ListView that shows a list of videos
 */
public class VideosListView extends ListView {
  /**
   * Standard class constructor
   */
  public VideosListView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  /**
   * Set the adapter that backs the ListView.
   */
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
  }

  /**
   * Sets the videos shown by this list
   *
   * @param videoItemList the videos backing the adapter
   */
  public void setVideos(List<VideoItem> videoItemList) {
    // A fresh adapter is built on every call from the view's own context, so the list shows
    // exactly the items passed in.
    VideoAdapter a = new VideoAdapter(this.getContext(), videoItemList);
    this.setAdapter(a);
    a.notifyDataSetChanged();
  }
}
