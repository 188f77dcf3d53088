/*
 * Builds background drawables. ShapeSelector's setters record settings and return the same builder
 * for chaining. create() turns them into a StateListDrawable of one or two GradientDrawables that
 * share shape, corner radius and stroke, differing only in fill colour.
 */
package com.LanmeLia.util.UI;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Builds background drawables: newShapeSelector() gives a rounded shape with a stroke, with an optional pressed colour. */
public class SelectorFactory {
	public static ShapeSelector newShapeSelector() {
		return new ShapeSelector();
	}

	public static class ShapeSelector {
		private int defaultBgColor = Color.TRANSPARENT;
		/**
		 * Integer.MIN_VALUE means no pressed colour was set, so a caller passing exactly that
		 * value as a colour gets no pressed state.
		 */
		private int pressedBgColor = Integer.MIN_VALUE;
		private int strokeWidth = 0;
		private int defaultStrokeColor = Color.TRANSPARENT;
		private float cornerRadius = 0;
		private int shape = GradientDrawable.RECTANGLE;

		public ShapeSelector setShape(int shape) {
			this.shape = shape;
			return this;
		}

		public ShapeSelector setDefaultBgColor(int color) {
			this.defaultBgColor = color;
			return this;
		}

		public ShapeSelector setPressedBgColor(int color) {
			this.pressedBgColor = color;
			return this;
		}

		public ShapeSelector setStrokeWidth(int width) {
			this.strokeWidth = width;
			return this;
		}

		public ShapeSelector setDefaultStrokeColor(int color) {
			this.defaultStrokeColor = color;
			return this;
		}

		/**
		 * The int radius is stored as a float and passed on unchanged, so it is in the same units
		 * as the caller's value.
		 */
		public ShapeSelector setCornerRadius(int radius) {
			this.cornerRadius = radius;
			return this;
		}

		public Drawable create() {
			StateListDrawable selector = new StateListDrawable();
			// The pressed entry is added first because StateListDrawable uses the first matching
			// entry, and the empty state set that follows matches every state. In the reverse
			// order the pressed colour would never be drawn.
			if (pressedBgColor != Integer.MIN_VALUE) {
				selector.addState(new int[] { android.R.attr.state_pressed }, shape(pressedBgColor));
			}
			selector.addState(new int[] {}, shape(defaultBgColor));
			return selector;
		}

		private GradientDrawable shape(int color) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(shape);
			d.setColor(color);
			d.setCornerRadius(cornerRadius);
			// A stroke is drawn only for a width above 0, so with the default width of 0 the
			// stroke colour has no effect.
			if (strokeWidth > 0) {
				d.setStroke(strokeWidth, defaultStrokeColor);
			}
			return d;
		}
	}
}
