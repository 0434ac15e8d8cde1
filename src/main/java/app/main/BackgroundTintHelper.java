/*
 * Keeps a view's background tint in step with its background, drawing on three sources: a tint
 * looked up from the background resource through TintManager, a tint set through this helper's
 * setters, and the tint the view itself reports. loadFromAttributes and the onSetBackground hooks
 * update the resource-derived tint, and the setters update the caller's tint. Each of these paths
 * ends in applyBackgroundTint. That method lets the view's own tint win where
 * shouldUseFrameworkTint allows and the view reports one; otherwise it applies the caller's tint,
 * then the resource-derived one.
 */
package app.main;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundTintHelper {
    /**
     * Tint derived from the background resource; null when none was found or when the background
     * was set as a drawable.
     */
    public TintInfo backgroundTintInfo;
    public int backgroundResId = View.NO_ID;
    public final View view;

    public final TintManager tintManager;
    /**
     * Scratch info that applyTintFromView reuses on each call instead of allocating a new one.
     */
    public TintInfo drawableTintInfo;
    /**
     * Tint list and mode set through the public setters; when present, this info takes priority
     * over backgroundTintInfo.
     */
    public TintInfo userTintInfo;

    public BackgroundTintHelper(View view) {
        this.view = view;
        this.tintManager = TintManager.get();
    }

    /**
     * The typed array is recycled in finally, so it is released even if a lookup throws. An
     * explicit backgroundTint attribute is passed to the view after the resource-derived tint is
     * stored. The tint mode is parsed with null as its fallback.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArrayWrapper a = TypedArrayWrapper.obtain(view.getContext(),
                attrs, StyleableRes.ViewBackgroundHelper, defStyleAttr, 0);
        try {
            if (a.hasValue(StyleableRes.ViewBackgroundHelper_android_background)) {
                backgroundResId = a.getResourceId(
                        StyleableRes.ViewBackgroundHelper_android_background, -1);
                ColorStateList tint = tintManager.getTintList(view.getContext(), backgroundResId);
                if (tint != null) {
                    setInternalTintList(tint);
                }
            }
            if (a.hasValue(StyleableRes.ViewBackgroundHelper_backgroundTint)) {
                ViewTintCompat.setBackgroundTintList(view,
                        a.getColorStateList(StyleableRes.ViewBackgroundHelper_backgroundTint));
            }
            if (a.hasValue(StyleableRes.ViewBackgroundHelper_backgroundTintMode)) {
                ViewTintCompat.setBackgroundTintMode(view,
                        ModeParser.parseTintMode(a.getInt(
                                StyleableRes.ViewBackgroundHelper_backgroundTintMode, -1), null));
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * A drawable set directly has no resource to look up, so the resource id and the derived tint
     * are both dropped.
     */
    public void onSetBackgroundDrawable(Drawable background) {
        backgroundResId = View.NO_ID;
        setInternalTintList(null);
        applyBackgroundTint();
    }

    public void onSetBackgroundResource(int resId) {
        backgroundResId = resId;
        // A null result from the manager clears the derived tint, the same as passing null.
        setInternalTintList(tintManager != null
                ? tintManager.getTintList(view.getContext(), resId) : null);
        applyBackgroundTint();
    }

    public void setInternalTintList(ColorStateList tint) {
        // Passing null discards the whole info object, not just its list, so applyBackgroundTint
        // falls through to nothing for this source.
        if (tint != null) {
            if (backgroundTintInfo == null) {
                backgroundTintInfo = new TintInfo();
            }
            backgroundTintInfo.tintList = tint;
            backgroundTintInfo.hasTintList = true;
        } else {
            backgroundTintInfo = null;
        }
        applyBackgroundTint();
    }

    /**
     * Sets hasTintList even for a null list; the caller's info then stays present and keeps
     * precedence over the resource-derived tint.
     */
    public void setBackgroundTintList(ColorStateList tintList) {
        if (userTintInfo == null) {
            userTintInfo = new TintInfo();
        }
        userTintInfo.tintList = tintList;
        userTintInfo.hasTintList = true;
        applyBackgroundTint();
    }

    public ColorStateList getBackgroundTintList() {
        return userTintInfo != null ? userTintInfo.tintList : null;
    }

    public void setBackgroundTintMode(PorterDuff.Mode mode) {
        if (userTintInfo == null) {
            userTintInfo = new TintInfo();
        }
        userTintInfo.tintMode = mode;
        userTintInfo.hasTintMode = true;
        applyBackgroundTint();
    }

    public PorterDuff.Mode getBackgroundTintMode() {
        return userTintInfo != null ? userTintInfo.tintMode : null;
    }

    public void applyBackgroundTint() {
        Drawable background = view.getBackground();
        if (background != null) {
            // Returns only when the view's own tint was actually applied; otherwise the stored
            // infos are tried in order.
            if (shouldUseFrameworkTint() && applyTintFromView(background)) {
                return;
            }

            if (userTintInfo != null) {
                TintManager.tintDrawable(background, userTintInfo, view.getDrawableState());
            } else if (backgroundTintInfo != null) {
                TintManager.tintDrawable(background, backgroundTintInfo, view.getDrawableState());
            }
        }
    }

    /**
     * Examples: API 28 with a resource-derived tint gives true, API 28 without one gives false,
     * API 21 gives true, and API 19 gives false.
     */
    public final boolean shouldUseFrameworkTint() {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk > 21) {
            // Above API 21 the view's own tint is only used when an internal tint is set
            return backgroundTintInfo != null;
        } else {
            // At or below API 21, only API 21 itself uses the view's own tint
            return sdk == 21;
        }
    }

    /**
     * Returns true only when the view reported a tint list or mode and it was applied to the
     * drawable. Clearing the info first keeps values from an earlier call out of this one.
     */
    public final boolean applyTintFromView(Drawable drawable) {
        if (drawableTintInfo == null) {
            drawableTintInfo = new TintInfo();
        }

        // Clear the existing tint info
        final TintInfo info = drawableTintInfo;
        info.clear();

        // Retrieve the View's tint, if any
        final ColorStateList tintList = ViewTintCompat.getBackgroundTintList(view);
        if (tintList != null) {
            info.hasTintList = true;
            info.tintList = tintList;
        }
        // Retrieve the View's tint mode, if any
        final PorterDuff.Mode mode = ViewTintCompat.getBackgroundTintMode(view);
        if (mode != null) {
            info.hasTintMode = true;
            info.tintMode = mode;
        }

        if (info.hasTintList || info.hasTintMode) {
            // If we have been set a tint list or tint mode, we need to apply
            // the tint to our background drawable
            TintManager.tintDrawable(drawable, info, view.getDrawableState());
            return true;
        }

        return false;
    }
}
