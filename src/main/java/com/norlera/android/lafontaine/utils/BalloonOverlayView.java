package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlera.android.lafontaine.R;
import com.google.android.maps.OverlayItem;

/**
 * Popup view for a map overlay item, showing the item's title and snippet.
 * 
 */
public class BalloonOverlayView<Item extends OverlayItem> extends
        FrameLayout {

    /**
     * Public so callers can set text or attach listeners to the inflated views directly.
     */
    public TextView snippet;
    public TextView title;
    public LinearLayout layout;
    public ImageView infoIcon, shareIcon, alertIcon;

    /**
     * Create a new BalloonOverlayView.
     * 
     * @param context - The activity context.
     * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
     *            when rendering this view.
     */
    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);
        // The 10-pixel side padding is fixed; only the bottom padding comes from the caller, so
        // the balloon can sit above its marker.
        setPadding(10, 0, 10, balloonBottomOffset);
        layout = new LinearLayout(context);
        layout.setVisibility(LinearLayout.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into the LinearLayout, so the child lookups below search that
        // subtree; every id must exist in history_overlay or the fields stay null.
        View v = inflater.inflate(R.layout.history_overlay, layout);

        title = (TextView) v.findViewById(R.id.vehicle_name);

        snippet = (TextView) v.findViewById(R.id.vehicle_location);
        infoIcon = (ImageView) v.findViewById(R.id.info);
        shareIcon = (ImageView) v.findViewById(R.id.share);
        alertIcon = (ImageView) v.findViewById(R.id.alert);

        LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no gravity the content is placed at the top-left of this frame.
        params.gravity = Gravity.NO_GRAVITY;
        addView(layout, params);

    }

    /**
     * Sets/updates the title and snippet for this balloon.
     * 
     * @param item - The overlay item containing the relevant view data (title
     *            and snippet).
     */
    public void setData(Item item) {
        // The layout is made visible again on each call, so a balloon that was hidden earlier
        // shows when reused.
        layout.setVisibility(VISIBLE);
        // A null title or snippet hides its view (GONE, not INVISIBLE) so it takes no space.
        if (item.getTitle() != null) {
            title.setVisibility(VISIBLE);
            title.setText(item.getTitle());
        } else {
            title.setVisibility(GONE);
        }
        if (item.getSnippet() != null) {
            snippet.setVisibility(VISIBLE);
            snippet.setText(item.getSnippet());
        } else {
            snippet.setVisibility(GONE);
        }
    }
}
