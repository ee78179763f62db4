/*
 * Binds the drawing screen's toolbar widgets to a small amount of state: the current tool code,
 * the selected palette index, the brush size from a seek bar and the sound toggle. Clicks on tools
 * and colors set the Switch widgets so the chosen one is on and its siblings are off. Every
 * handled click then forwards a view id to PaintActivity.onToolSelected. The activity reads state
 * back through the getters and can restore it through the setters. setTool and setSize run the
 * same click path and so also notify the activity, while setColorIndex and setSoundOn only change
 * widgets and fields.
 */
package com.brilezo.gallegoFalcon.PDL.drawing;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.brilezo.gallegoFalcon.PDL.UI.Switch;
import com.brilezo.gallegoFalcon.PDL.activity.PaintActivity;
import com.brilezo.gallegoFalcon.PDLNormalJA.R;

public class ToolbarController {
  private final PaintActivity activity;

  // 0 = eraser, 1 = pen, 3 = filler
  private int tool = 1;

  /**
   * Indexes both SoundPalette.colors and colorButtons. It starts at 0 (black), but the constructor
   * turns on no color Switch.
   */
  private int colorIndex = 0;
  private final Switch eraserButton;
  private final Switch penButton;
  private final Switch fillerButton;
  /**
   * No listener is attached here. Its on state is only read by isSoundOn and written by
   * setSoundOn.
   */
  private final Switch soundButton;
  private final AppCompatSeekBar sizer;
  private final AppCompatTextView sizeText;
  /**
   * Holds 32 entries in the same order as SoundPalette.colors, so the array index is the palette
   * index.
   */
  private final Switch[] colorButtons;

  /**
   * One shared instance serves every tool and action button and dispatches by the clicked view's
   * id.
   */
  private class ToolClickListener implements View.OnClickListener {
    public void onClick(View view) {
      onButtonClick(view.getId());
    }
  }

  private class ColorClickListener implements View.OnClickListener {
    public void onClick(View view) {
      // Matches by object identity. A view that is not one of the color buttons leaves colorIndex
      // unchanged.
      for (int i = 0; i < colorButtons.length; i++) {
        if (view == colorButtons[i]) {
          setColorIndex(i);
          break;
        }
      }
      // Picking a color while erasing switches back to the pen, in the Switch states and in tool.
      if (eraserButton.getActual() == 1) {
        eraserButton.setActual(0);
        penButton.setActual(1);
        tool = 1;
      }
      // Every color click reports the same id, buttonBlack, to the activity, so the chosen color
      // must be read from getColorIndex rather than from the id. No branch in onButtonClick
      // matches this id, so the call only forwards it.
      onButtonClick(R.id.buttonBlack);
    }
  }

  /**
   * The layout must hold every id used below, and the tool and color ids must be Switch views. A
   * missing view throws NullPointerException at setOnClickListener, and a view of the wrong type
   * fails the cast on assignment.
   */
  public ToolbarController(PaintActivity activity) {
    this.activity = activity;
    ToolClickListener listener = new ToolClickListener();
    eraserButton = activity.findViewById(R.id.buttonEraser);
    eraserButton.setOnClickListener(listener);
    penButton = activity.findViewById(R.id.buttonPen);
    penButton.setOnClickListener(listener);
    fillerButton = activity.findViewById(R.id.buttonFiller);
    fillerButton.setOnClickListener(listener);
    // These action buttons share the tool listener but match no branch in onButtonClick, so their
    // clicks only reach the activity.
    activity.findViewById(R.id.buttonShare).setOnClickListener(listener);
    activity.findViewById(R.id.buttonSave).setOnClickListener(listener);
    activity.findViewById(R.id.buttonClear).setOnClickListener(listener);
    activity.findViewById(R.id.buttonSecurity).setOnClickListener(listener);
    activity.findViewById(R.id.buttonMoreApps).setOnClickListener(listener);
    activity.findViewById(R.id.buttonClose).setOnClickListener(listener);
    activity.findViewById(R.id.buttonMore).setOnClickListener(listener);
    soundButton = activity.findViewById(R.id.buttonSound);
    sizer = activity.findViewById(R.id.sizer);
    // This is set before the change listener is attached, so no callback fires while sizeText is
    // still null. Moving it after the listener would throw. Progress 9 means a 10 px size.
    sizer.setProgress(9);
    sizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // Fires for user drags and programmatic changes alike because fromUser is ignored. It only
      // fires when the progress actually changes.
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onButtonClick(R.id.sizer);
      }
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
      }
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
      }
    });
    sizeText = activity.findViewById(R.id.viewSize);
    colorButtons = new Switch[32];
    colorButtons[0] = activity.findViewById(R.id.buttonBlack);
    colorButtons[1] = activity.findViewById(R.id.buttonWhite);
    colorButtons[2] = activity.findViewById(R.id.buttonRed);
    colorButtons[3] = activity.findViewById(R.id.buttonBlue);
    colorButtons[4] = activity.findViewById(R.id.buttonGreen);
    colorButtons[5] = activity.findViewById(R.id.buttonYellow);
    colorButtons[6] = activity.findViewById(R.id.buttonBrown);
    colorButtons[7] = activity.findViewById(R.id.buttonGray);
    colorButtons[8] = activity.findViewById(R.id.buttonOrange);
    colorButtons[9] = activity.findViewById(R.id.buttonPink);
    colorButtons[10] = activity.findViewById(R.id.buttonFuchsia);
    colorButtons[11] = activity.findViewById(R.id.buttonViolet);
    colorButtons[12] = activity.findViewById(R.id.buttonMagenta);
    colorButtons[13] = activity.findViewById(R.id.buttonGold);
    colorButtons[14] = activity.findViewById(R.id.buttonSilver);
    colorButtons[15] = activity.findViewById(R.id.buttonAqua);
    colorButtons[16] = activity.findViewById(R.id.buttonChocolate);
    colorButtons[17] = activity.findViewById(R.id.buttonCoral);
    colorButtons[18] = activity.findViewById(R.id.buttonCyan);
    colorButtons[19] = activity.findViewById(R.id.buttonIndigo);
    colorButtons[20] = activity.findViewById(R.id.buttonBeige);
    colorButtons[21] = activity.findViewById(R.id.buttonKhaki);
    colorButtons[22] = activity.findViewById(R.id.buttonLavender);
    colorButtons[23] = activity.findViewById(R.id.buttonMaroon);
    colorButtons[24] = activity.findViewById(R.id.buttonNavy);
    colorButtons[25] = activity.findViewById(R.id.buttonOlive);
    colorButtons[26] = activity.findViewById(R.id.buttonPurple);
    colorButtons[27] = activity.findViewById(R.id.buttonLime);
    colorButtons[28] = activity.findViewById(R.id.buttonSalmon);
    colorButtons[29] = activity.findViewById(R.id.buttonTeal);
    colorButtons[30] = activity.findViewById(R.id.buttonTurquoise);
    colorButtons[31] = activity.findViewById(R.id.buttonSienna);
    ColorClickListener colorListener = new ColorClickListener();
    // All 32 buttons share one listener, which finds the index by identity.
    for (int i = 0, n = colorButtons.length; i < n; i++) {
      colorButtons[i].setOnClickListener(colorListener);
    }
  }

  /**
   * The pen and filler buttons show the current color as their background, so the palette choice
   * is visible on both tools.
   */
  private void updateColorPreview() {
    penButton.setBackgroundColor(SoundPalette.colors[colorIndex]);
    fillerButton.setBackgroundColor(SoundPalette.colors[colorIndex]);
  }

  /**
   * Sets tool to 0, 1 or 3 for eraser, pen or filler and turns on only the matching Switch. The
   * sizer branch refreshes the label. Every id, matched or not, is then passed to the activity.
   */
  private void onButtonClick(int buttonId) {
    if (buttonId == R.id.buttonEraser) {
      eraserButton.setActual(1);
      penButton.setActual(0);
      fillerButton.setActual(0);
      tool = 0;
    } else if (buttonId == R.id.buttonPen) {
      eraserButton.setActual(0);
      penButton.setActual(1);
      fillerButton.setActual(0);
      tool = 1;
    } else if (buttonId == R.id.buttonFiller) {
      eraserButton.setActual(0);
      penButton.setActual(0);
      fillerButton.setActual(1);
      tool = 3;
    } else if (buttonId == R.id.sizer) {
      // Shows the 1-based size, so progress 9 displays "10px".
      sizeText.setText((sizer.getProgress() + 1) + "px");
    }
    activity.onToolSelected(buttonId);
  }

  public int getColorIndex() {
    return colorIndex;
  }

  public int getTool() {
    return tool;
  }

  public int getSize() {
    // Progress 0 maps to 1 px, so the size is never zero.
    return sizer.getProgress() + 1;
  }

  public boolean isSoundOn() {
    return soundButton.getActual() == 1;
  }

  /**
   * Turns on only the Switch at index and off all others, then recolors the previews. It neither
   * notifies the activity nor plays a sound. An index outside 0–31 leaves every color Switch off
   * and then throws in updateColorPreview.
   */
  public void setColorIndex(int index) {
    colorIndex = index;
    for (int i = 0; i < colorButtons.length; i++) {
      if (i != colorIndex) {
        colorButtons[i].setActual(0);
      } else {
        colorButtons[i].setActual(1);
      }
    }
    updateColorPreview();
  }

  /**
   * Accepts only the codes 0, 1 and 3. Any other value, such as 2, changes nothing and sends no
   * notification.
   */
  public void setTool(int tool) {
    if (tool == 0) {
      onButtonClick(R.id.buttonEraser);
    } else if (tool == 1) {
      onButtonClick(R.id.buttonPen);
    } else if (tool == 3) {
      onButtonClick(R.id.buttonFiller);
    } else {
      return;
    }
  }

  public void setSoundOn(boolean soundOn) {
    // Only the Switch changes, and the activity is not notified.
    soundButton.setActual(soundOn ? 1 : 0);
  }

  /**
   * Takes the 1-based size, so setSize(10) sets progress 9. The explicit onButtonClick refreshes
   * the label even when the progress is already at that value and the seek bar fires no callback.
   * When the value does change, the listener also fires, so the activity hears about it twice.
   */
  public void setSize(int size) {
    sizer.setProgress(size - 1);
    onButtonClick(R.id.sizer);
  }
}
