package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTintHelperTest {
    /** Records the tint the helper sets. */
    static class Rec extends ColorDrawable {
        ColorStateList list;
        Mode mode;

        /**
         * These overrides keep the tint instead of applying it, so the test can read exactly what
         * the helper passed.
         */
        @Override public void setTintList(ColorStateList t) {
            list = t;
        }

        @Override public void setTintMode(Mode m) {
            mode = m;
        }
    }

    private final ColorStateList red = ColorStateList.valueOf(Color.RED);
    private final ColorStateList blue = ColorStateList.valueOf(Color.BLUE);
    private View view;
    private Rec d;

    /**
     * Each call builds a fresh view and drawable, so each part of a test starts with no tint set.
     */
    private BackgroundTintHelper helper() {
        view = new View(RuntimeEnvironment.getApplication());
        d = new Rec();
        view.setBackground(d);
        return new BackgroundTintHelper(view);
    }

    @Test
    public void tintsBackground() {
        BackgroundTintHelper h = helper();
        h.setBackgroundTintList(red);
        h.setBackgroundTintMode(Mode.MULTIPLY);
        assertSame(red, d.list);
        assertEquals(Mode.MULTIPLY, d.mode);
        // Cleared so the next assertion shows that onSetBackgroundDrawable applies the user tint
        // again.
        d.list = null;
        h.onSetBackgroundDrawable(d);
        assertSame(red, d.list);

        h = helper();
        // A colour resource becomes a resource tint of that colour.
        h.onSetBackgroundResource(android.R.color.white);
        assertEquals(Color.WHITE, d.list.getDefaultColor());

        h = helper();
        // The background resource turns into a resource tint, while backgroundTint and
        // backgroundTintMode end up on the view itself.
        h.loadFromAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@android:color/white")
                .addAttribute(android.R.attr.backgroundTint, "#ff0000ff")
                .addAttribute(android.R.attr.backgroundTintMode, "screen").build(), 0);
        assertEquals(android.R.color.white, h.backgroundResId);
        assertEquals(Color.WHITE, h.backgroundTintInfo.tintList.getDefaultColor());
        assertEquals(Color.BLUE, view.getBackgroundTintList().getDefaultColor());
        assertEquals(Mode.SCREEN, view.getBackgroundTintMode());
    }

    @Test
    public void precedence() {
        BackgroundTintHelper h = helper();
        h.onSetBackgroundResource(android.R.color.white);
        h.setBackgroundTintList(red);
        assertSame(red, d.list); // user tint beats resource tint
        view.setBackgroundTintList(blue);
        h.applyBackgroundTint();
        assertSame(blue, d.list); // view's own tint beats both
        h.onSetBackgroundDrawable(d);
        assertSame(red, d.list); // without resource tint the view's own tint is not used
        h.onSetBackgroundResource(android.R.drawable.screen_background_dark);
        assertNull(h.backgroundTintInfo); // not a colour resource: no resource tint
    }

    @Test
    public void parsesTintMode() {
        Mode[] modes = {Mode.SRC_OVER, Mode.SRC_IN, Mode.SRC_ATOP, Mode.MULTIPLY, Mode.SCREEN,
                Mode.ADD};
        // Raw attribute values and the modes they map to. 4 has no mapping, so the default passed
        // in comes back.
        int[] values = {3, 5, 9, 14, 15, 16};
        for (int i = 0; i < values.length; i++) {
            assertEquals(modes[i], ModeParser.parseTintMode(values[i], null));
        }
        assertEquals(Mode.DST, ModeParser.parseTintMode(4, Mode.DST));
    }
}
