/*
 * Animates a LinearLayout child open or shut by scaling its layout height from startHeight and
 * fading it at the same time. The view must use LinearLayout.LayoutParams.
 */
package com.telvelin.everytask.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation 
{
    private int startHeight;   		 
    private View v;
    private LinearLayout.LayoutParams lp;
    // 0 expands the view, any other value collapses it
    private int mode;

    public ExpandCollapseAnimation(View v, int durationMillis, int mode) 
    {
    		setDuration(durationMillis);
        this.v=v;
        
        startHeight=this.v.getHeight();
        lp=(LinearLayout.LayoutParams)v.getLayoutParams();
        this.mode=mode;
        // Expanding starts from height 0 and collapsing from the natural height; the view is made
        // visible in both cases so the animation can be seen.
        if (this.mode==0)
            lp.height=0;
        else
            lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;

        v.setVisibility(View.VISIBLE);
    }

    public int getViewHeight()
    {
    		return v.getHeight();
    }
    
    public void setStartHeight(int height)
    {
    		startHeight=height;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) 
    {
	    super.applyTransformation(interpolatedTime, t);
	
	    if (interpolatedTime < 1.0f) 
	    {
	        if (mode==0)
	        {
	            // Height grows or shrinks linearly: with startHeight 200 at time 0.25, expanding
	            // gives 50 and collapsing gives 150.
	            lp.height = (int)(startHeight*interpolatedTime);
	            t.setAlpha(interpolatedTime);
	        }
	        else
	        {
	            lp.height = (int)(startHeight*(1-interpolatedTime));
	            t.setAlpha(1-interpolatedTime);
	        }
	 
	        v.requestLayout();
	    } 
	    else 
	    {
	        // At the end, an expanded view returns to WRAP_CONTENT and a collapsed one is hidden
	        // with GONE, and alpha goes back to 1.
	        if (mode==0)
	        {
	            lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
	            v.requestLayout();
	        }
	        else
	            v.setVisibility(View.GONE);
	
	        t.setAlpha(1.0f);
	    }
    }
}
