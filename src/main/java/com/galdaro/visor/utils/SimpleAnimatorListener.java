package com.galdaro.visor.utils;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing; subclasses override the ones they need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
