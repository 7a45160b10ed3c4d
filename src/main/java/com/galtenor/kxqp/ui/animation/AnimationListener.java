package com.galtenor.kxqp.ui.animation;

public interface AnimationListener {
    void onAnimationStart();

    void onAnimationEnd();
}
