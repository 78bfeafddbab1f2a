/*
 * Shows one page of the emoji picker as a grid and sends taps back to an EmojiKeyboard. setData
 * must run before the view is built, because the adapter reads emojiNames and the click handler
 * uses deleteIndex and listener. The last name on each page is handled as the delete key. Each
 * cell's image comes from its name through EmojiUtil.getDrawableId. A tapped name is turned into
 * its bracket text through EmojiUtil.nameToText and then passed to insertEmoji.
 */
package com.lornedex.yanglao.publics.common.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lornedex.yanglao.publics.R;

public class EmojiFragment extends Fragment {

	private LayoutInflater inflater;
	private EmojiKeyboard listener;
	private int deleteIndex;
	private String[] emojiNames;

	public void setData(String[] emojiNames, EmojiKeyboard emojiListener) {
		this.emojiNames = emojiNames;
		// The last slot is the delete key, so for a 21-name page deleteIndex is 20.
		deleteIndex = emojiNames.length - 1;
		listener = emojiListener;
	}

	class ViewHolder {
		public View icon;
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return emojiNames.length;
		}

		@Override
		public Object getItem(int position) {
			return getEmojiName(position);
		}

		public String getEmojiName(int position) {
			return emojiNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Cells are recycled: a new cell is inflated only when none is passed in, and its icon
			// view is cached in the tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.gridview_emotion_emoji, parent, false);
				vh = new ViewHolder();
				vh.icon = convertView.findViewById(R.id.icon);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String emojiName = emojiNames[position];
			// The delete entry resolves through the same lookup, so it also needs a matching
			// drawable field.
			vh.icon.setBackgroundResource(EmojiUtil.getDrawableId(emojiName));
			return convertView;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.emoji_gridview, container, false);
		if (savedInstanceState != null) {
			// Restores the names stored by onSaveInstanceState under the same key; deleteIndex and
			// listener are set only by setData.
			emojiNames = savedInstanceState.getStringArray("mEmojiData");
		}
		GridView gridView = (GridView) v.findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == deleteIndex) {
					listener.deleteChar();
				} else {
					String emojiName = ((String) adapter.getItem(position));
					// A name missing from nameToText yields null here, and that null is passed to
					// insertEmoji.
					String emojiCode = EmojiUtil.nameToText.get(emojiName);
					listener.insertEmoji(emojiCode);
				}
			}
		});
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("mEmojiData", emojiNames);
	}
}
