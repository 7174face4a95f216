/*
 * Holds one friend's display fields and orders friends by pinyin. Entries with empty pinyin come
 * first. Next come entries whose pinyin starts with a non-letter, ordered by that first character.
 * Entries starting with a letter come last, ordered by their full pinyin.
 */
package com.braroza.friend;

import android.text.TextUtils;

public class FriendInfo implements Comparable<FriendInfo> {
    public String nickName;
    public String avatar;
    public String pinyin = "";
    public String uid;
    
    @Override
    public int compareTo(FriendInfo another) {
        // i stays -1 and is returned only when this pinyin starts with a non-letter and the other
        // pinyin starts with a letter.
        int i = -1;
        if (TextUtils.isEmpty(pinyin)) {
            // Entries without pinyin sort first and are equal to each other
            return TextUtils.isEmpty(another.pinyin) ? 0 : -1;
        } else if (TextUtils.isEmpty(another.pinyin)) {
            return 1;
        } else {
            // Only the first characters decide which group an entry is in. Example: "zhang"
            // against "1abc" gives 1, so the digit-led entry sorts first.
            String p1 = pinyin.substring(0, 1);
            String p2 = another.pinyin.substring(0, 1);
            
            if (p1.matches("[a-zA-Z]") || p2.matches("[a-zA-Z]")) {
                if (p1.matches("[a-zA-Z]")) {
                    if (p2.matches("[a-zA-Z]")) {
                        return pinyin.compareTo(another.pinyin);
                    } else {
                        return 1;
                    }
                }
            } else {
                return p1.compareTo(p2);
            }
            
            return i;
        }
    }

}
