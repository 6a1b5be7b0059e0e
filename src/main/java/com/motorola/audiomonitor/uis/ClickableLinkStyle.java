/*
 * Text span that draws its characters without an underline, in one of two colors, and runs a click
 * action when a touch down is followed by a touch up. The caller forwards touch events to
 * handleTouch. handleTouch flips the pressed flag, and updateDrawState reads that flag the next
 * time the text is drawn.
 */
package com.motorola.audiomonitor.uis;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;

public class ClickableLinkStyle extends CharacterStyle
    implements UpdateAppearance
{

    private Runnable clickAction;
    private boolean pressed;
    private int normalColor;
    private int pressedColor;

    /**
     * Both colors start at -1 and stay there until the setters are called, and no click action
     * runs until one is set.
     */
    public ClickableLinkStyle()
    {
        pressed = false;
        normalColor = -1;
        pressedColor = -1;
        clickAction = null;
    }

    public void setNormalColor(int i)
    {
        normalColor = i;
    }

    public void setPressedColor(int i)
    {
        pressedColor = i;
    }

    public void setClickAction(Runnable runnable)
    {
        clickAction = runnable;
    }

    /**
     * handleTouch ignores every action other than down and up. A moved or cancelled touch
     * therefore leaves pressed set until this is called or an up arrives.
     */
    public void clearPressed()
    {
        pressed = false;
    }

    public void updateDrawState(TextPaint paint)
    {
        paint.setUnderlineText(false);
        if(pressed)
            paint.setColor(pressedColor);
        else
            paint.setColor(normalColor);
    }

    public boolean handleTouch(View view, MotionEvent event)
    {
        // The click action runs only on an up that follows a down. Returning true always consumes
        // the touch.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            pressed = true;
        else
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            // An up with no earlier down does nothing, and neither does an up after clearPressed.
            // A null action is skipped.
            if(pressed && clickAction != null)
                clickAction.run();
            // Reset after every up, so the next drawing uses the normal color.
            pressed = false;
        }
        return true;
    }
}
