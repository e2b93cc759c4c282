package com.ixrilin.wishbeen.common.view.wishBeen;

/**
 * A view that shows a spot's wish and been marks: their counts and whether the user set them.
 */
public interface WishBeenActionInterface {
    void setWishOnOff(int count, boolean isOn);

    void setBeenOnOff(int count, boolean isOn);
}
