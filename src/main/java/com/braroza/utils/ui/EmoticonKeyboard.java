package com.braroza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braroza.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Emoticon panel: pages of lines of EmoticonKeyboardItem, one item per entry of the asset
 * emotionjson.txt (read as EmotionParser reads it: "name" becomes "[name]", "icon" the path). Items
 * take their id, and so their entry, from the shared counter id while they are inflated in order.
 */
public class EmoticonKeyboard extends LinearLayout {

	private static final int COLUMNS = 7;
	private static final int LINES = 3;

	/** The input that a tapped emoticon is appended to. */
	public static EditText mInput;
	/** Counter handed out to items as id and index into sArray. */
	public static int id = 0;
	public static List<EmotionEntity> sArray = new ArrayList<EmotionEntity>();

	public static class EmotionEntity {
		private String text;
		private String path;

		public EmotionEntity(String text, String path) {
			this.text = text;
			this.path = path;
		}

		public String getText() {
			return text;
		}

		public String getPath() {
			return path;
		}
	}

	public EmoticonKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadEmotions(getContext());
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.braroza_emoticon_keyboard_main, this, true);
		ShareViewGroup scroller = (ShareViewGroup) findViewById(R.id.braroza_emoticon_keyboard_scroller);
		scroller.isCycle = false;
		id = 0;
		int perPage = COLUMNS * LINES;
		for (int start = 0; start < sArray.size(); start += perPage) {
			LinearLayout page = (LinearLayout) inflater.inflate(R.layout.braroza_emoticon_keyboard_page, scroller, false);
			for (int l = start; l < Math.min(start + perPage, sArray.size()); l += COLUMNS) {
				LinearLayout line = (LinearLayout) inflater.inflate(R.layout.braroza_emoticon_keyboard_line, page, false);
				for (int i = l; i < Math.min(l + COLUMNS, sArray.size()); i++) {
					inflater.inflate(R.layout.braroza_emoticon_keyboard_item, line, true);
				}
				page.addView(line);
			}
			scroller.addView(page);
		}
	}

	private static synchronized void loadEmotions(Context context) {
		if (!sArray.isEmpty()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("emotionjson.txt"), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			JSONArray emotions = new JSONArray(builder.toString());
			for (int i = 0; i < emotions.length(); i++) {
				JSONObject image = emotions.optJSONObject(i);
				sArray.add(new EmotionEntity("[" + image.optString("name") + "]", image.optString("icon")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
