/*
 * Checks FontSizeActivity after a login: the ControlFontSize slider sets a level whose preview is
 * shown at level + 13 sp in both sample texts. The level is written to "font_size" only by the
 * right title button, never by the back button. Reopening the screen restores the stored level to
 * the slider and the preview.
 */
package com.sk.weichat.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.ui.me.FontSizeActivity;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.view.ControlFontSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Font size levels, previewed at level + 13 sp, stored only on finish.
@RunWith(RobolectricTestRunner.class)
public class FontSizeTest extends TestSupport {

    private FontSizeActivity open() {
        return Robolectric.buildActivity(FontSizeActivity.class).setup().get();
    }

    /**
     * Both sample texts must share one size; it is converted from px to sp by dividing by
     * scaledDensity.
     */
    private static float previewSp(FontSizeActivity screen) {
        TextView preview = screen.findViewById(R.id.tv2);
        assertEquals(((TextView) screen.findViewById(R.id.tv1)).getTextSize(), preview.getTextSize(), 0);
        return preview.getTextSize() / screen.getResources().getDisplayMetrics().scaledDensity;
    }

    private static int stored(FontSizeActivity screen) {
        // -1 as the default tells "never stored" apart from any level 0 to 5.
        return PreferenceUtil.getInt(screen, "font_size", -1);
    }

    @Test
    public void levelSavedOnFinishNotOnBack() throws Exception {
        login("13800000017", "secret17");
        FontSizeActivity screen = open();
        // With nothing stored the preview starts at 14 sp, that is level 1 + 13.
        assertEquals(14, previewSp(screen), 0.01);
        ((ControlFontSize) screen.findViewById(R.id.control_font)).setProgress(4);
        // Level 4 gives 4 + 13 = 17 sp.
        assertEquals(17, previewSp(screen), 0.01);
        screen.findViewById(R.id.iv_title_left).performClick();
        assertTrue(screen.isFinishing());
        // Back closed the screen without writing, so the default -1 comes back.
        assertEquals(-1, stored(screen));

        screen = open();
        assertEquals(14, previewSp(screen), 0.01);
        ((ControlFontSize) screen.findViewById(R.id.control_font)).setProgress(4);
        screen.findViewById(R.id.tv_title_right).performClick();
        assertTrue(screen.isFinishing());
        // The right title button writes the chosen level before closing.
        assertEquals(4, stored(screen));

        screen = open();
        // The stored 4 is applied on open: 17 sp and slider progress 4.
        assertEquals(17, previewSp(screen), 0.01);
        assertEquals(4, ((ControlFontSize) screen.findViewById(R.id.control_font)).getProgress());
    }

    @Test
    public void levelsOutsideZeroToFiveAreKeptInRange() throws Exception {
        login("13800000017", "secret17");
        FontSizeActivity screen = open();
        ControlFontSize slider = screen.findViewById(R.id.control_font);
        slider.setProgress(-3);
        // -3 is held at level 0, giving 13 sp.
        assertEquals(13, previewSp(screen), 0.01);
        slider.setProgress(9);
        // 9 is held at level 5, giving 18 sp, and 5 is what gets stored.
        assertEquals(18, previewSp(screen), 0.01);
        screen.findViewById(R.id.tv_title_right).performClick();
        assertEquals(5, stored(screen));
    }
}
