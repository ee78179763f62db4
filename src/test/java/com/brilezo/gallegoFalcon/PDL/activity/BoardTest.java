/*
 * Checks what touches, the palette, the sizer, the eraser and the filler leave on the board,
 * reading pixels straight from the PaintView's bitmap after each gesture. setUp builds one drawing
 * screen per test with its surface shown and keeps the controller, so a test can pause and resume
 * that same activity. fingers builds multi-touch events with one pointer per x position, all at
 * the same y. Private state that has no getter, namely the board's colour and the palette's
 * SoundPool, is read by reflection.
 */
package com.brilezo.gallegoFalcon.PDL.activity;

import static com.brilezo.gallegoFalcon.PDL.activity.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilezo.gallegoFalcon.PDL.PaintView;
import com.brilezo.gallegoFalcon.PDL.UI.Switch;
import com.brilezo.gallegoFalcon.PDL.UI.VerticalSeekBar;
import com.brilezo.gallegoFalcon.PDL.drawing.SoundPalette;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Drawing, colours and their sounds, the stroke size, the eraser and the filler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardTest {
    private ActivityController<MainWithAds_> controller;
    private MainWithAds_ main;
    private PaintView board;

    @Before
    public void setUp() {
        runBackgroundInPlace();
        controller = board(new Intent(app(), MainWithAds_.class));
        main = controller.get();
        board = main.drawingView;
    }

    /**
     * Reads one ARGB pixel. White is the untouched board and black is the default pen colour.
     */
    private int pixel(int x, int y) {
        return board.getBitmap().getPixel(x, y);
    }

    @Test
    public void strokeDrawsAlongItsPathAndATapLeavesADot() {
        stroke(board, 20, 100, 120, 100);
        assertEquals(Color.BLACK, pixel(70, 100));
        // Points 20 px below the line and 20 px past its end stay white, so the default 10px
        // stroke covers only its path.
        assertEquals(Color.WHITE, pixel(70, 120));
        assertEquals(Color.WHITE, pixel(140, 100));

        // A down and an up at one point, with no move between them, still paint that point.
        touch(board, MotionEvent.ACTION_DOWN, 60, 300);
        touch(board, MotionEvent.ACTION_UP, 60, 300);
        assertEquals(Color.BLACK, pixel(60, 300));
    }

    /**
     * Pointer ids run 0, 1, 2 and on in the order of xs, and every pointer sits at height y.
     */
    private static MotionEvent fingers(int action, float[] xs, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        // The trailing arguments give no meta or button state, a precision of 1 on both axes, and
        // zero for device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void upToFiveFingersDrawAtOnce() {
        // Six fingers are sent, but only the first five may draw.
        float[] xs = {10, 40, 70, 100, 130, 160};
        // Two move events with no down before them draw each finger from y 200 to 260, so y 230
        // lies on every finger's segment.
        board.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, xs, 200));
        board.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, xs, 260));
        for (int i = 0; i < 5; i++) {
            assertEquals("finger " + i, Color.BLACK, pixel((int) xs[i], 230));
        }
        // The sixth finger, at x 160, leaves its column white.
        assertEquals("sixth finger", Color.WHITE, pixel(160, 230));
    }

    @Test
    public void aSecondFingerKeepsTheFirstOnesStrokeAndDrawsFromItsDownToItsUp() {
        float[] xs = {20, 120};
        // Shifting 1 into the pointer index bits makes the pointer down and up events refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(board, MotionEvent.ACTION_DOWN, 20, 100);
        touch(board, MotionEvent.ACTION_MOVE, 20, 140);
        // At the second finger's down, the first finger is at (20, 180) and the second starts at
        // (120, 180).
        board.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, xs, 180));
        board.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, xs, 220));
        board.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, xs, 260));
        touch(board, MotionEvent.ACTION_MOVE, 20, 300);
        // (20, 200) lies between the first finger's y 180 and 220, so its stroke carried on
        // through the second finger's down.
        assertEquals("first finger over the second's down", Color.BLACK, pixel(20, 200));
        // (20, 280) lies between 260 and 300, on the first finger's segment across the second
        // finger's up.
        assertEquals("first finger over the second's up", Color.BLACK, pixel(20, 280));
        // The second finger draws at x 120 from 180 to 220 and from 220 to 260, checked at y 200
        // and 240.
        assertEquals("second finger's first segment", Color.BLACK, pixel(120, 200));
        assertEquals("second finger's last segment", Color.BLACK, pixel(120, 240));
    }

    /**
     * The SoundPool is held by the activity's palette field and is reached by reflection to see
     * which raw resources were played.
     */
    private SoundPool sounds() {
        Object palette = ReflectionHelpers.getField(main, "palette");
        return ReflectionHelpers.getField(palette, "soundPool");
    }

    @Test
    public void pickedColourDrawsAndPlaysItsSoundOnlyWhenSoundIsOn() {
        click(main, R.id.buttonRed);
        stroke(board, 20, 100, 120, 100);
        assertEquals(Color.RED, pixel(70, 100));
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.red));

        // Sound is turned off first, so picking blue plays nothing.
        click(main, R.id.buttonSound);
        click(main, R.id.buttonBlue);
        assertFalse(shadowOf(sounds()).wasResourcePlayed(R.raw.blue));
    }

    @Test
    public void paletteIndexPicksTheSameColourInToolbarAndPalette() {
        // The 32 colour buttons are the children of the black button's parent, in palette order.
        ViewGroup palette = (ViewGroup) main.findViewById(R.id.buttonBlack).getParent();
        Switch pen = main.findViewById(R.id.buttonPen);
        for (int i = 0; i < 32; i++) {
            Switch button = (Switch) palette.getChildAt(i);
            button.performClick();
            assertEquals(1, button.getActual());
            // After each pick its neighbour is off: index i + 1, or 0 after index 31.
            assertEquals(0, ((Switch) palette.getChildAt((i + 1) % 32)).getActual());
            // The board's private color field and the pen button's background must both equal the
            // palette entry at the same index.
            int colour = ReflectionHelpers.getField(board, "color");
            assertEquals("index " + i, SoundPalette.colors[i], colour);
            assertEquals(SoundPalette.colors[i], ((ColorDrawable) pen.getBackground()).getColor());
        }
    }

    @Test
    public void sizerProgressLabelAndStrokeSizeAgree() {
        VerticalSeekBar sizer = main.findViewById(R.id.sizer);
        TextView label = main.findViewById(R.id.viewSize);
        assertEquals("10px", label.getText().toString());

        // A touch halfway down the vertical bar sets progress 25, and the label reads one more
        // than the progress, 26px.
        touch(sizer, MotionEvent.ACTION_DOWN, 10, sizer.getHeight() / 2f);
        touch(sizer, MotionEvent.ACTION_UP, 10, sizer.getHeight() / 2f);
        assertEquals(25, sizer.getProgress());
        assertEquals("26px", label.getText().toString());

        // A 26 px stroke along y 200 spreads 13 px to each side, so y 212 is inside it and y 215
        // is outside.
        stroke(board, 20, 200, 150, 200);
        assertEquals(Color.BLACK, pixel(80, 200 + 12));
        assertEquals(Color.WHITE, pixel(80, 200 + 15));
    }

    @Test
    public void eraserDrawsWhiteUntilAColourIsPicked() {
        stroke(board, 20, 100, 120, 100);
        click(main, R.id.buttonEraser);
        assertEquals(1, ((Switch) main.findViewById(R.id.buttonEraser)).getActual());
        // An eraser stroke down x 70 from y 60 to 140 crosses the black line at (70, 100) and
        // whitens it.
        stroke(board, 70, 60, 70, 140);
        assertEquals(Color.WHITE, pixel(70, 100));

        // Picking a colour turns the eraser off and the pen on. Green is palette entry 4.
        click(main, R.id.buttonGreen);
        assertEquals(0, ((Switch) main.findViewById(R.id.buttonEraser)).getActual());
        assertEquals(1, ((Switch) main.findViewById(R.id.buttonPen)).getActual());
        stroke(board, 20, 300, 120, 300);
        assertEquals(SoundPalette.colors[4], pixel(70, 300));

        // After a pause and resume of the same activity, the pen and the green colour are still in
        // use.
        controller.pause().resume();
        idle();
        assertEquals(1, ((Switch) main.findViewById(R.id.buttonPen)).getActual());
        stroke(board, 20, 400, 120, 400);
        assertEquals(SoundPalette.colors[4], pixel(70, 400));
    }

    @Test
    public void fillerFloodsUpToOtherColoursWhileTheMaskShows() {
        // A black line down the full height at x 80 splits the board into a left region and a
        // right region.
        stroke(board, 80, 0, 80, board.getHeight());
        click(main, R.id.buttonRed);
        click(main, R.id.buttonFiller);
        // With red and the filler chosen, a touch at (20, 100) in the left region starts a fill.
        touch(board, MotionEvent.ACTION_DOWN, 20, 100);
        // Even with background work run in place, the mask stays visible until the main looper
        // idles.
        assertEquals(View.VISIBLE, main.fillingMask.getVisibility());

        idle();
        assertEquals(View.GONE, main.fillingMask.getVisibility());
        // The left region is red down to y 400, the line keeps its black and the right side stays
        // white.
        assertEquals(Color.RED, pixel(20, 400));
        assertEquals(Color.BLACK, pixel(80, 100));
        assertEquals(Color.WHITE, pixel(150, 100));
    }
}
