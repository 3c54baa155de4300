// Stand-in for com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
// (the autoimageslider library is not served by any registry).
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    NONE, WORM
}
