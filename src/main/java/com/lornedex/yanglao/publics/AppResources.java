package com.lornedex.yanglao.publics;

/**
 * The app's resources that the code reads by name rather than through R directly.
 */
public final class AppResources {

	/** The attribute arrays of res/values/attrs.xml; each view reads them by index. */
	public static final class Styleables {
		public static final int[] RollTextView = R.styleable.RollTextView;
		public static final int[] PasswordEditText = R.styleable.PasswordEditText;
		public static final int[] IndicatorView = R.styleable.IndicatorView;
		public static final int[] Crossed = R.styleable.Crossed;
		public static final int[] HealthCircleProgressView = R.styleable.HealthCircleProgressView;
		public static final int[] HeartBar = R.styleable.HeartBar;
		public static final int[] HealthCircleView = R.styleable.HealthCircleView;
		public static final int[] DropdownButton = R.styleable.DropdownButton;
	}
}
