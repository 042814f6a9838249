// Stand-in for com.labo.kaji.fragmentanimations.MoveAnimation (fragment transition animations,
// not served by a registry here): slides a fragment's view in or out by one parent width/height.
// direction is the way the view moves: entering it slides in from the opposite side, leaving it
// slides out towards that side.
package com.labo.kaji.fragmentanimations;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MoveAnimation {

    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;
    public static final int LEFT = 4;

    private MoveAnimation() {
    }

    public static Animation create(int direction, boolean enter, long duration) {
        float dx = 0f;
        float dy = 0f;
        switch (direction) {
            case UP:
                dy = -1f;
                break;
            case RIGHT:
                dx = 1f;
                break;
            case DOWN:
                dy = 1f;
                break;
            case LEFT:
                dx = -1f;
                break;
            default:
                throw new IllegalArgumentException("Unknown direction " + direction);
        }
        // Entering: from one step behind the direction to the rest position; leaving: from the
        // rest position one step along the direction.
        float fromX = enter ? -dx : 0f;
        float toX = enter ? 0f : dx;
        float fromY = enter ? -dy : 0f;
        float toY = enter ? 0f : dy;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(duration);
        return animation;
    }
}
