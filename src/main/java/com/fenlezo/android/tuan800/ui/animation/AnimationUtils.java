/*
 * Static factories that each build a new, unstarted view animation. The translate factories move a
 * view by whole multiples of its parent's width or height. The two rotate factories turn a view by
 * half a turn about its own centre, and the zoom factory scales about a pivot placed at half the
 * parent's size. Only the zoom factory sets a duration. Every other animation keeps the framework
 * default duration of zero, so the caller sets the duration, interpolator and listeners before
 * starting it.
 */
package com.fenlezo.android.tuan800.ui.animation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    
    /**
     * Y goes from 1.0 to 0.0 of the parent's height, so the view slides in from one full parent
     * height below its laid-out position; X stays at 0.
     */
    public static TranslateAnimation createBottomToTopAnimation(){
        TranslateAnimation bottomToTop = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);  
       return bottomToTop; 
    }
    /**
     * Y goes from 0.0 to 1.0 of the parent's height, moving the view down out of its place by one
     * parent height.
     */
    public static TranslateAnimation createTopToBottomAnimation(){
        TranslateAnimation topToBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);  
       return topToBottom; 
    }
    /**
     * Y goes from 0.0 to -1.0, moving the view up by one parent height.
     */
    public static TranslateAnimation createCurrentToTopAnimation(){
        TranslateAnimation currentToTop = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);  
        return currentToTop;
    }
    /**
     * X goes from -1.0 to 0.0 of the parent's width, so the view enters from one parent width to
     * the left.
     */
    public static TranslateAnimation createFromLeftAnimation(){
        TranslateAnimation fromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);  
        return fromLeft;
    }
    
    /**
     * X goes from 1.0 to 0.0, so the view enters from one parent width to the right.
     */
    public static TranslateAnimation createFromRightAnimation(){
        TranslateAnimation fromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);  
        return fromRight;
    }
    
    /**
     * X goes from 0.0 to -1.0, moving the view out to the left by one parent width.
     */
    public static TranslateAnimation createCurrent2LeftAnimation(){
        TranslateAnimation current2Left = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);  
        return current2Left;
    }
    
    /**
     * X goes from 0.0 to 1.0, moving the view out to the right by one parent width.
     */
    public static TranslateAnimation createCurrent2RightAnimation(){
        TranslateAnimation current2Right = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);  
        return current2Right;
    }
    /**
     * Rotates from -180 to 0 degrees about the point at half the view's own width and height,
     * which undoes the turn made by createPopAnimation.
     */
    public static RotateAnimation createReverseAnimation(){
        RotateAnimation reverse = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        return reverse;
    }
    /**
     * Rotates from 0 to -180 degrees about the view's centre; negative angles turn
     * counter-clockwise on this platform.
     */
    public static RotateAnimation createPopAnimation(){
        RotateAnimation pop = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        return pop;
    }
    /**
     * The arguments are scale factors; for example, (1, 0.5, 1, 0.5) shrinks the view to half
     * size. The pivot lies at half the parent's width and height, measured from the view's own
     * top-left corner.
     */
    public static ScaleAnimation createZoomAnimation(float fromX,float toX,float fromY,float toY){
        ScaleAnimation sa = new ScaleAnimation(fromX,toX,fromY,toY,
                Animation.RELATIVE_TO_PARENT, 0.5f,  
                Animation.RELATIVE_TO_PARENT, 0.5f);
        sa.setDuration(500);
        return sa;
    }
}
