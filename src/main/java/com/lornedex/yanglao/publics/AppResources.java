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

	/** The emoji images, looked up by name (EmojiUtil.getDrawableId). */
	public static final class EmojiDrawables {
		public static final int emoji_1 = R.drawable.emoji_1, emoji_2 = R.drawable.emoji_2, emoji_3 = R.drawable.emoji_3, emoji_4 = R.drawable.emoji_4;
		public static final int emoji_5 = R.drawable.emoji_5, emoji_6 = R.drawable.emoji_6, emoji_7 = R.drawable.emoji_7, emoji_8 = R.drawable.emoji_8;
		public static final int emoji_9 = R.drawable.emoji_9, emoji_10 = R.drawable.emoji_10, emoji_11 = R.drawable.emoji_11, emoji_12 = R.drawable.emoji_12;
		public static final int emoji_13 = R.drawable.emoji_13, emoji_14 = R.drawable.emoji_14, emoji_15 = R.drawable.emoji_15, emoji_16 = R.drawable.emoji_16;
		public static final int emoji_17 = R.drawable.emoji_17, emoji_18 = R.drawable.emoji_18, emoji_19 = R.drawable.emoji_19, emoji_20 = R.drawable.emoji_20;
		public static final int emoji_21 = R.drawable.emoji_21, emoji_22 = R.drawable.emoji_22, emoji_23 = R.drawable.emoji_23, emoji_24 = R.drawable.emoji_24;
		public static final int emoji_25 = R.drawable.emoji_25, emoji_26 = R.drawable.emoji_26, emoji_27 = R.drawable.emoji_27, emoji_28 = R.drawable.emoji_28;
		public static final int emoji_29 = R.drawable.emoji_29, emoji_30 = R.drawable.emoji_30, emoji_31 = R.drawable.emoji_31, emoji_32 = R.drawable.emoji_32;
		public static final int emoji_33 = R.drawable.emoji_33, emoji_34 = R.drawable.emoji_34, emoji_35 = R.drawable.emoji_35, emoji_36 = R.drawable.emoji_36;
		public static final int emoji_37 = R.drawable.emoji_37, emoji_38 = R.drawable.emoji_38, emoji_39 = R.drawable.emoji_39, emoji_40 = R.drawable.emoji_40;
		public static final int emoji_41 = R.drawable.emoji_41, emoji_42 = R.drawable.emoji_42, emoji_43 = R.drawable.emoji_43, emoji_44 = R.drawable.emoji_44;
		public static final int emoji_45 = R.drawable.emoji_45, emoji_46 = R.drawable.emoji_46, emoji_47 = R.drawable.emoji_47, emoji_48 = R.drawable.emoji_48;
		public static final int emoji_49 = R.drawable.emoji_49, emoji_50 = R.drawable.emoji_50, emoji_51 = R.drawable.emoji_51, emoji_52 = R.drawable.emoji_52;
		public static final int emoji_53 = R.drawable.emoji_53, emoji_54 = R.drawable.emoji_54, emoji_55 = R.drawable.emoji_55, emoji_56 = R.drawable.emoji_56;
		public static final int emoji_57 = R.drawable.emoji_57, emoji_58 = R.drawable.emoji_58, emoji_59 = R.drawable.emoji_59, emoji_60 = R.drawable.emoji_60;
		public static final int emoji_61 = R.drawable.emoji_61, emoji_62 = R.drawable.emoji_62, emoji_63 = R.drawable.emoji_63, emoji_64 = R.drawable.emoji_64;
		public static final int emoji_65 = R.drawable.emoji_65, emoji_66 = R.drawable.emoji_66, emoji_67 = R.drawable.emoji_67, emoji_68 = R.drawable.emoji_68;
		public static final int emoji_69 = R.drawable.emoji_69, emoji_70 = R.drawable.emoji_70, emoji_71 = R.drawable.emoji_71, emoji_72 = R.drawable.emoji_72;
		public static final int emoji_73 = R.drawable.emoji_73, emoji_74 = R.drawable.emoji_74, emoji_75 = R.drawable.emoji_75, emoji_76 = R.drawable.emoji_76;
		public static final int emoji_77 = R.drawable.emoji_77, emoji_78 = R.drawable.emoji_78, emoji_79 = R.drawable.emoji_79, emoji_80 = R.drawable.emoji_80;
		public static final int ic_keyboard_delete = R.drawable.ic_keyboard_delete;
	}
}
