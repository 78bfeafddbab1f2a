/*
 * Holds the table between emoji names (the drawable field names used by the picker) and their
 * bracket text codes, and turns message text into image spans. nameToText serves picker taps and
 * textToName serves EmojiSpan; the static block fills the two maps as exact inverses.
 * getDrawableId looks up a name as a field of R.drawable. buildSpannable scans a message for
 * bracket groups and attaches an EmojiSpan to each one.
 */
package com.lornedex.yanglao.publics.common.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;

import com.lornedex.yanglao.publics.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {
	/**
	 * Name to bracket text, for example "emoji_80" to "[OK]"; EmojiFragment reads it when an emoji
	 * is tapped.
	 */
	public static HashMap<String, String> nameToText = new HashMap<String, String>();
	/**
	 * Inverse of nameToText, read by EmojiSpan, so every code inserted from the picker must appear
	 * here too.
	 */
	public static HashMap<String, String> textToName = new HashMap<String, String>();
	static {
		// These 80 names match the emoji entries of EmojiKeyboard.emojiPages; adding an emoji
		// means adding it here, to textToName, to a page, and as a drawable.
		nameToText.put("emoji_1", "[微笑]");
		nameToText.put("emoji_2", "[撇嘴]");
		nameToText.put("emoji_3", "[色]");
		nameToText.put("emoji_4", "[发呆]");
		nameToText.put("emoji_5", "[得意]");
		nameToText.put("emoji_6", "[流泪]");
		nameToText.put("emoji_7", "[害羞]");
		nameToText.put("emoji_8", "[闭嘴]");
		nameToText.put("emoji_9", "[睡]");
		nameToText.put("emoji_10", "[大哭]");
		nameToText.put("emoji_11", "[尴尬]");
		nameToText.put("emoji_12", "[发怒]");
		nameToText.put("emoji_13", "[调皮]");
		nameToText.put("emoji_14", "[呲牙]");
		nameToText.put("emoji_15", "[惊讶]");
		nameToText.put("emoji_16", "[难过]");
		nameToText.put("emoji_17", "[酷]");
		nameToText.put("emoji_18", "[冷汗]");
		nameToText.put("emoji_19", "[抓狂]");
		nameToText.put("emoji_20", "[吐]");
		nameToText.put("emoji_21", "[偷笑]");
		nameToText.put("emoji_22", "[愉快]");
		nameToText.put("emoji_23", "[白眼]");
		nameToText.put("emoji_24", "[傲慢]");
		nameToText.put("emoji_25", "[饥饿]");
		nameToText.put("emoji_26", "[困]");
		nameToText.put("emoji_27", "[惊恐]");
		nameToText.put("emoji_28", "[流汗]");
		nameToText.put("emoji_29", "[憨笑]");
		nameToText.put("emoji_30", "[悠闲]");
		nameToText.put("emoji_31", "[奋斗]");
		nameToText.put("emoji_32", "[咒骂]");
		nameToText.put("emoji_33", "[疑问]");
		nameToText.put("emoji_34", "[嘘]");
		nameToText.put("emoji_35", "[晕]");
		nameToText.put("emoji_36", "[疯了]");
		nameToText.put("emoji_37", "[衰]");
		nameToText.put("emoji_38", "[骷髅]");
		nameToText.put("emoji_39", "[敲打]");
		nameToText.put("emoji_40", "[再见]");
		nameToText.put("emoji_41", "[擦汗]");
		nameToText.put("emoji_42", "[抠鼻]");
		nameToText.put("emoji_43", "[鼓掌]");
		nameToText.put("emoji_44", "[糗大了]");
		nameToText.put("emoji_45", "[坏笑]");
		nameToText.put("emoji_46", "[左哼哼]");
		nameToText.put("emoji_47", "[右哼哼]");
		nameToText.put("emoji_48", "[哈欠]");
		nameToText.put("emoji_49", "[鄙视]");
		nameToText.put("emoji_50", "[委屈]");
		nameToText.put("emoji_51", "[快哭了]");
		nameToText.put("emoji_52", "[阴险]");
		nameToText.put("emoji_53", "[亲亲]");
		nameToText.put("emoji_54", "[吓]");
		nameToText.put("emoji_55", "[可怜]");
		nameToText.put("emoji_56", "[啤酒]");
		nameToText.put("emoji_57", "[猪头]");
		nameToText.put("emoji_58", "[玫瑰]");
		nameToText.put("emoji_59", "[嘴唇]");
		nameToText.put("emoji_60", "[爱心]");
		nameToText.put("emoji_61", "[心碎]");
		nameToText.put("emoji_62", "[蛋糕]");
		nameToText.put("emoji_63", "[闪电]");
		nameToText.put("emoji_64", "[炸弹]");
		nameToText.put("emoji_65", "[足球]");
		nameToText.put("emoji_66", "[便便]");
		nameToText.put("emoji_67", "[月亮]");
		nameToText.put("emoji_68", "[太阳]");
		nameToText.put("emoji_69", "[礼物]");
		nameToText.put("emoji_70", "[强]");
		nameToText.put("emoji_71", "[弱]");
		nameToText.put("emoji_72", "[握手]");
		nameToText.put("emoji_73", "[胜利]");
		nameToText.put("emoji_74", "[抱拳]");
		nameToText.put("emoji_75", "[勾引]");
		nameToText.put("emoji_76", "[拳头]");
		nameToText.put("emoji_77", "[差劲]");
		nameToText.put("emoji_78", "[爱你]");
		nameToText.put("emoji_79", "[NO]");
		nameToText.put("emoji_80", "[OK]");

		// Each line reverses one entry above; a code missing here makes EmojiSpan fall back to
		// R.drawable.app_icon.
		textToName.put("[微笑]", "emoji_1");
		textToName.put("[撇嘴]", "emoji_2");
		textToName.put("[色]", "emoji_3");
		textToName.put("[发呆]", "emoji_4");
		textToName.put("[得意]", "emoji_5");
		textToName.put("[流泪]", "emoji_6");
		textToName.put("[害羞]", "emoji_7");
		textToName.put("[闭嘴]", "emoji_8");
		textToName.put("[睡]", "emoji_9");
		textToName.put("[大哭]", "emoji_10");
		textToName.put("[尴尬]", "emoji_11");
		textToName.put("[发怒]", "emoji_12");
		textToName.put("[调皮]", "emoji_13");
		textToName.put("[呲牙]", "emoji_14");
		textToName.put("[惊讶]", "emoji_15");
		textToName.put("[难过]", "emoji_16");
		textToName.put("[酷]", "emoji_17");
		textToName.put("[冷汗]", "emoji_18");
		textToName.put("[抓狂]", "emoji_19");
		textToName.put("[吐]", "emoji_20");
		textToName.put("[偷笑]", "emoji_21");
		textToName.put("[愉快]", "emoji_22");
		textToName.put("[白眼]", "emoji_23");
		textToName.put("[傲慢]", "emoji_24");
		textToName.put("[饥饿]", "emoji_25");
		textToName.put("[困]", "emoji_26");
		textToName.put("[惊恐]", "emoji_27");
		textToName.put("[流汗]", "emoji_28");
		textToName.put("[憨笑]", "emoji_29");
		textToName.put("[悠闲]", "emoji_30");
		textToName.put("[奋斗]", "emoji_31");
		textToName.put("[咒骂]", "emoji_32");
		textToName.put("[疑问]", "emoji_33");
		textToName.put("[嘘]", "emoji_34");
		textToName.put("[晕]", "emoji_35");
		textToName.put("[疯了]", "emoji_36");
		textToName.put("[衰]", "emoji_37");
		textToName.put("[骷髅]", "emoji_38");
		textToName.put("[敲打]", "emoji_39");
		textToName.put("[再见]", "emoji_40");
		textToName.put("[擦汗]", "emoji_41");
		textToName.put("[抠鼻]", "emoji_42");
		textToName.put("[鼓掌]", "emoji_43");
		textToName.put("[糗大了]", "emoji_44");
		textToName.put("[坏笑]", "emoji_45");
		textToName.put("[左哼哼]", "emoji_46");
		textToName.put("[右哼哼]", "emoji_47");
		textToName.put("[哈欠]", "emoji_48");
		textToName.put("[鄙视]", "emoji_49");
		textToName.put("[委屈]", "emoji_50");
		textToName.put("[快哭了]", "emoji_51");
		textToName.put("[阴险]", "emoji_52");
		textToName.put("[亲亲]", "emoji_53");
		textToName.put("[吓]", "emoji_54");
		textToName.put("[可怜]", "emoji_55");
		textToName.put("[啤酒]", "emoji_56");
		textToName.put("[猪头]", "emoji_57");
		textToName.put("[玫瑰]", "emoji_58");
		textToName.put("[嘴唇]", "emoji_59");
		textToName.put("[爱心]", "emoji_60");
		textToName.put("[心碎]", "emoji_61");
		textToName.put("[蛋糕]", "emoji_62");
		textToName.put("[闪电]", "emoji_63");
		textToName.put("[炸弹]", "emoji_64");
		textToName.put("[足球]", "emoji_65");
		textToName.put("[便便]", "emoji_66");
		textToName.put("[月亮]", "emoji_67");
		textToName.put("[太阳]", "emoji_68");
		textToName.put("[礼物]", "emoji_69");
		textToName.put("[强]", "emoji_70");
		textToName.put("[弱]", "emoji_71");
		textToName.put("[握手]", "emoji_72");
		textToName.put("[胜利]", "emoji_73");
		textToName.put("[抱拳]", "emoji_74");
		textToName.put("[勾引]", "emoji_75");
		textToName.put("[拳头]", "emoji_76");
		textToName.put("[差劲]", "emoji_77");
		textToName.put("[爱你]", "emoji_78");
		textToName.put("[NO]", "emoji_79");
		textToName.put("[OK]", "emoji_80");
	}

	/**
	 * Resolves the drawable id by reflection on a field named after the emoji, so emojiName must
	 * match a field of R.drawable exactly.
	 */
	public static int getDrawableId(String emojiName) {
		// R.drawable.app_icon is returned whenever the lookup fails for any reason: a null name,
		// no field with that name, or a value that does not parse.
		int id = R.drawable.app_icon;
		try {
			// The static field's Integer value is turned into text and parsed back, so "emoji_1"
			// yields the int stored in R.drawable.emoji_1.
			String idStr = R.drawable.class
					.getField(emojiName).get(null).toString();
			id = Integer.parseInt(idStr);
		} catch (Exception e) {
		}
		return id;
	}

	public static SpannableString buildSpannable(Context context,
			final String message) {
		SpannableString mSpanString = new SpannableString(message);
		// Matches '[' followed by one or more non-']' characters and then ']', so "hi [OK]!"
		// matches "[OK]" at 3..7 while "[]" never matches.
		Pattern pattern = Pattern.compile("\\[[^\\]]+\\]",
				Pattern.CASE_INSENSITIVE);
		try {
			applySpans(context, mSpanString, pattern, 0);
		} catch (Exception e) {
			// On an exception the message is logged, and the string is returned with whatever
			// spans were set before the failure.
			Log.e("dealExpression", e.getMessage());
		}
		return mSpanString;
	}

	private static void applySpans(Context context, SpannableString spanString,
			Pattern pattern, int startPos) {
		// Each call starts a new matcher from the beginning, skips matches before startPos, spans
		// the first match at or after it, recurses from that match's end and then stops. For
		// "a[OK]b[NO]", the first call spans 1..5; the nested call with startPos 5 skips "[OK]"
		// and spans 6..10; because 10 equals the length, no further call is made. Nesting
		// therefore grows with the number of bracket groups.
		Matcher mMatcher = pattern.matcher(spanString);
		while (mMatcher.find()) {
			String _content = mMatcher.group();
			if (mMatcher.start() < startPos) {
				continue;
			}
			// end equals the match's end index, computed from the matched text's length.
			int end = mMatcher.start() + _content.length();
			EmojiSpan span = new EmojiSpan(context, _content);
			spanString.setSpan(span, mMatcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			int lastPos = end;
			if (lastPos < spanString.length()) {
				applySpans(context, spanString, pattern, lastPos);
			}
			break;
		}
	}
}
