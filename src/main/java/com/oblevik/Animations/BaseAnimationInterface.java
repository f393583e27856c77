/*
 * Callbacks for animating the current view off screen and the next view onto it, one per phase.
 */
package com.oblevik.Animations;

import android.view.View;

public interface BaseAnimationInterface {
	void onPrepareCurrentItemLeaveScreen(View current);
    void onCurrentItemDisappear(View current);
    void onPrepareNextItemShowInScreen(View next);
    void onNextItemAppear(View next);
}
