// Stand-in for com.smarteist.autoimageslider.SliderAnimations (the autoimageslider library is not
// served by any registry). SIMPLETRANSFORMATION is the plain page slide.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
