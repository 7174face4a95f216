/*
 * Maps bracketed face codes such as [name] to image files in the app's assets and turns them into
 * inline image spans. The constructor reads a JSON array from the asset emotionjson.txt and stores
 * each entry's name as a code and its icon as a path. It then builds a map from code to path and a
 * regex that matches any code. replace scans text with that regex and covers each match with a
 * scaled bitmap span; containsSmiley only tests for a match. The code array is static, so each new
 * instance overwrites the array that all instances share.
 */
package com.braroza.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情加载类
 * 
 *
 */
public class EmotionParser {
	public static String[] mEmotionTexts;
    public  HashMap<String, String> mEmotionToRes;
    public  String[] mImagpath;
    private Pattern mPattern;
    private Context mContext;
    /**
     * Asset directory put in front of each icon path when a face bitmap is decoded.
     */
    public  String  basePath = "BraroZa/www/style/default/global/img/emotions/";
    /**
     * Shared scale matrix: replace adds a 1.5x scale before each bitmap copy and resets it
     * afterwards.
     */
    Matrix matrix = new Matrix();
    
    public EmotionParser(Context context) {
        mContext = context;
        //读取json文件的内容
        try {
        	StringBuilder builder = new StringBuilder();
        	// Reads the asset as UTF-8 in 500-character chunks until read returns -1.
        	InputStream in =  mContext.getAssets().open("emotionjson.txt", Context.MODE_PRIVATE);
        	char[] buf = new char[500];
        	 BufferedReader reader =new  BufferedReader(new InputStreamReader(in, "UTF-8"));
        	int result = reader.read(buf);
			while(result!=-1){
			builder.append(String.valueOf(buf, 0, result));
			result = reader.read(buf);
			}
			String json = builder.toString();    
			JSONArray emotions = new JSONArray(json);
			// An empty array leaves the codes, map and pattern unset; a read or parse failure is
			// only printed, with the same effect.
			if (emotions != null && !"[]".equals(emotions.toString())) {
			  mEmotionTexts= new String[emotions.length()];
			  mImagpath = new String[emotions.length()];
			  for (int i = 0; i < emotions.length(); i++) {
				JSONObject image =emotions.optJSONObject(i);
				// For example, an entry with name smile becomes the code [smile], paired by index
				// with its icon path.
				mEmotionTexts[i] = "[" + image.optString("name") + "]";
				mImagpath[i]= image.optString("icon");
			  }
			  mEmotionToRes = buildSmileyToRes();
	          mPattern = buildPattern();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			 
			e.printStackTrace();
		}  

    }

    private HashMap<String, String> buildSmileyToRes() {
        // Codes and paths are paired by index, so both arrays must have the same length.
        if (mImagpath .length != mEmotionTexts.length) {
            // Throw precondition violation exception
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        HashMap<String, String> smileyToRes = new HashMap<String, String>(
                mEmotionTexts.length);
        for (int i = 0; i < mEmotionTexts.length; i++) {
            smileyToRes.put(mEmotionTexts[i], mImagpath[i]);
        }

        return smileyToRes;
    }

    private Pattern buildPattern() {
        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        StringBuilder patternString = new StringBuilder(mEmotionTexts.length * 3);

        patternString.append('(');
        for (String s : mEmotionTexts) {
            // Quoting makes the brackets in the codes match literally; for example, codes [a] and
            // [b] give (\Q[a]\E|\Q[b]\E).
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
    
    public String[] getmSmileyTexts(){
    	return mEmotionTexts;
    }

    
    /**
     * Returns null for null input; otherwise it returns a copy of the text in which each matched
     * code keeps its characters but is drawn as its icon.
     */
    public CharSequence replace(CharSequence text){
    	SpannableStringBuilder builder =null;
        if (text ==null){
        	 builder =null;
        }
        else{
        builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
        	String resId = mEmotionToRes.get(matcher.group());
        	// Scales each icon by 1.5, so a 24 by 24 image is drawn at 36 by 36.
        	matrix.postScale(1.5f, 1.5f);
        	try {
				Bitmap bm = BitmapFactory.decodeStream(mContext.getAssets().open(basePath+resId));
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				// 重置缩放矩阵
				matrix.reset();
				ImageSpan span = new ImageSpan(mContext, bm ,ImageSpan.ALIGN_BOTTOM);
                // The span covers exactly the matched code, and EXCLUSIVE_EXCLUSIVE keeps text
                // typed at either edge outside it.
                builder.setSpan(span, matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (IOException e) {
				// An icon that cannot be opened leaves that code as plain text, and the loop moves
				// on to the next match.
				e.printStackTrace();
			}
        }
        }
        return builder;
    }

    public boolean containsSmiley(CharSequence content) {
        // Shortcut test to see if we should even bother trying to create a
        // SpannableStringBuilder object from the content.
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        Matcher matcher = mPattern.matcher(content);
        return matcher.find();
    }


}
