/*
 * Attaches the icon lazily. show adds it to the activity's content FrameLayout the first time and
 * afterwards only toggles visibility. hide keeps it attached, and onDestroy detaches it, so a
 * later show adds it again.
 */
package com.mobvista.sdk.core.ad.floaticon.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobvista.sdk.framework.utils.ViewUtil;

/**
 * An icon laid over the bottom right corner of the activity's content.
 */
public class FloatAdView extends ImageView {
    /**
     * The context must be the Activity, because show casts getContext() back to Activity.
     */
    public FloatAdView(Activity activity, int resId) {
        super(activity);
        setImageResource(resId);
    }

    public void show() {
        if (getParent() == null) {
            int size = (int) ViewUtil.toDisplayPX(getContext(), 56f);
            ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            // Added as the last child with bottom and right gravity, so it sits on top of the
            // existing content in that corner.
            content.addView(this, new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void onDestroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setBtnOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
