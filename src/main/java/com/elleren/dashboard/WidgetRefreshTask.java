/*
 * UI-thread task that redraws the connection widget: it sets the icon, starts or stops the
 * widget's animation, slides the logo in or out, shows the status text, invalidates the options
 * menu and picks the data logging icon.
 */
package com.elleren.dashboard;

import android.view.animation.Animation;

import com.elleren.util.ActionBarHelper;

final class WidgetRefreshTask implements Runnable {
	private final String statusText;
	final WidgetImageRefresher owner;
	WidgetRefreshTask(final WidgetImageRefresher refresher, final String newStatus) {
		owner = refresher;
		statusText = newStatus;
	}
	
	@Override
    public final void run() {
	    owner.imageView.setImageDrawable(owner.widget.getIcon());
	    
	    final Animation animation = owner.widget.getAnimation();
	    final Animation existing = owner.imageView.getAnimation();
	    
	    // When the widget no longer has an animation, any running one is stopped and cleared.
	    if ((animation == null) && (existing != null)) {
	    	existing.cancel();
	    	existing.reset();
		    owner.imageView.clearAnimation();
	    }
	    
	    if (animation != null) {
	    	// An animation still running is left alone, so repeated refreshes do not restart it.
	    	if ((owner.imageView.getAnimation() == null) || owner.imageView.getAnimation().hasEnded()) {
	    		owner.imageView.startAnimation(animation);
	    	}
	    }
	    
	    // The logo stays in while connected or idle; a connection in progress shows its status.
	    if (owner.widget.isConnected() || owner.widget.isIdle()) {
	    	owner.activity.slideLogoIn();
	    } else {
	    	owner.activity.slideLogoOut();
	    }
	    
	    owner.activity.setStatusMessage(statusText);
		owner.dashboardActivity.invalidateOptionsMenu();
	    
	    //logging activity image
	    if (owner.widget.isBlocked()) {
	    	owner.activity.loggingIcon.setImageDrawable(ActionBarHelper.loadSvgIcon("datalogging_on.svg"));
	    } else {
	    	owner.activity.loggingIcon.setImageDrawable(ActionBarHelper.loadSvgIcon("datalogging_off.svg"));
	    }
	}
}
