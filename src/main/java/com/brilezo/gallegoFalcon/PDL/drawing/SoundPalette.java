/*
 * Holds a fixed table of 32 ARGB colors and a SoundPool with one raw sound resource per color,
 * matched by array index. The constructor starts loading all 32 sounds. getColor and playSound
 * then look up entries by that same index, and release ends use of the pool. SoundPool.load
 * returns an ID at once while decoding continues in the background, so a playSound call right
 * after construction may be silent.
 */
package com.brilezo.gallegoFalcon.PDL.drawing;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;

import androidx.appcompat.app.AppCompatActivity;

import com.brilezo.gallegoFalcon.PDLNormalJA.R;

public class SoundPalette {
    /**
     * The order is the palette index shared with soundIds below and with ToolbarController's
     * colorButtons. Index 0 is black, 4 is green and 31 is sienna, so reordering one list without
     * the others mismatches color, sound and button.
     */
    public static final int[] colors = { Color.BLACK, Color.WHITE, Color.RED, Color.BLUE, 0xFF008000	/* GREEN */, Color.YELLOW,
            0xFFA52A2A		/* BROWN */, 0xFF808080	/* GRAY */, 0xFFFFA500	/* ORANGE */, 0xFFFFC0CB	/* PINK */,
            0xFFFF00FF	/* FUCHSIA */, 0xFFEE82EE	/* VIOLET */, 0xFFF50087	/* MAGENTA */, 0xFFFFD700	/* GOLD */,
            0xFFC0C0C0	/* SILVER */, 0xFF00FFFF	/* AQUA */, 0xFFD2691E	/* CHOCOLATE */, 0xFFFF7F50	/* CORAL */,
            0xFF00B0F6	/* CYAN */, 0xFF4B0082	/* INDIGO */, 0xFFF5F5DC	/* BEIGE */, 0xFFF0E68C	/* KHAKI */,
            0xFFE6E6FA	/* LAVENDER */, 0xFF800000	/* MAROON */, 0xFF000080	/* NAVY */, 0xFF808000	/* OLIVE */,
            0xFF800080	/* PURPLE */, 0xFF00FF00	/* LIME */, 0xFFFA8072	/* SALMON */, 0xFF008080	/* TEAL */,
            0xFF40E0D0	/* TURQUOISE */, 0xFFA0522D	/* SIENNA */
    };

    private final SoundPool soundPool;
    private final int[] soundIds;

    public SoundPalette(AppCompatActivity activity) {
        // Allows up to 32 sounds playing at once on the music stream. The last argument is the
        // sample-rate converter quality, passed as 0.
        soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
        // Each slot holds the ID that load returns for the color at the same index in colors.
        soundIds = new int[32];
        soundIds[0] = soundPool.load(activity, R.raw.black, 0);
        soundIds[1] = soundPool.load(activity, R.raw.white, 0);
        soundIds[2] = soundPool.load(activity, R.raw.red, 0);
        soundIds[3] = soundPool.load(activity, R.raw.blue, 0);
        soundIds[4] = soundPool.load(activity, R.raw.green, 0);
        soundIds[5] = soundPool.load(activity, R.raw.yellow, 0);
        soundIds[6] = soundPool.load(activity, R.raw.brown, 0);
        soundIds[7] = soundPool.load(activity, R.raw.gray, 0);
        soundIds[8] = soundPool.load(activity, R.raw.orange, 0);
        soundIds[9] = soundPool.load(activity, R.raw.pink, 0);
        soundIds[10] = soundPool.load(activity, R.raw.fuchsia, 0);
        soundIds[11] = soundPool.load(activity, R.raw.violet, 0);
        soundIds[12] = soundPool.load(activity, R.raw.magenta, 0);
        soundIds[13] = soundPool.load(activity, R.raw.gold, 0);
        soundIds[14] = soundPool.load(activity, R.raw.silver, 0);
        soundIds[15] = soundPool.load(activity, R.raw.aqua, 0);
        soundIds[16] = soundPool.load(activity, R.raw.chocolate, 0);
        soundIds[17] = soundPool.load(activity, R.raw.coral, 0);
        soundIds[18] = soundPool.load(activity, R.raw.cyan, 0);
        soundIds[19] = soundPool.load(activity, R.raw.indigo, 0);
        soundIds[20] = soundPool.load(activity, R.raw.beige, 0);
        soundIds[21] = soundPool.load(activity, R.raw.khaki, 0);
        soundIds[22] = soundPool.load(activity, R.raw.lavender, 0);
        soundIds[23] = soundPool.load(activity, R.raw.maroon, 0);
        soundIds[24] = soundPool.load(activity, R.raw.navy, 0);
        soundIds[25] = soundPool.load(activity, R.raw.olive, 0);
        soundIds[26] = soundPool.load(activity, R.raw.purple, 0);
        soundIds[27] = soundPool.load(activity, R.raw.lime, 0);
        soundIds[28] = soundPool.load(activity, R.raw.salmon, 0);
        soundIds[29] = soundPool.load(activity, R.raw.teal, 0);
        soundIds[30] = soundPool.load(activity, R.raw.turquoise, 0);
        soundIds[31] = soundPool.load(activity, R.raw.sienna, 0);
    }

    /**
     * There is no bounds check, so an index outside 0–31 throws ArrayIndexOutOfBoundsException.
     */
    public int getColor(int index) {
        return colors[index];
    }

    public void playSound(int index) {
        // Plays at full left and right volume with priority 1, no looping (loop 0) and normal
        // speed (rate 1). The stream ID that play returns is discarded, so the sound cannot be
        // stopped early from here.
        soundPool.play(soundIds[index], 1, 1, 1, 0, 1);
    }

    /**
     * Frees the pool and its loaded sounds. Nothing plays after this.
     */
    public void release() {
        soundPool.release();
    }
}
