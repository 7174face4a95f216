package com.braroza.friend;

import static org.junit.Assert.assertEquals;

import android.widget.Filter;

import com.braroza.Idle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendListAdapterTest {

	private static FriendInfo friend(String nick, String pinyin) {
		FriendInfo f = new FriendInfo();
		f.nickName = nick;
		f.pinyin = pinyin;
		return f;
	}

	private static int filter(FriendListAdapter adapter, String key) throws Exception {
		final boolean[] done = { false };
		adapter.getFilter().filter(key, new Filter.FilterListener() {
			public void onFilterComplete(int count) {
				done[0] = true;
			}
		});
		Idle.until(2500, () -> done[0]);
		return adapter.getCount();
	}

	@Test
	public void filterMatchesNicknameOrPinyinAndEmptyKeyShowsAll() throws Exception {
		List<FriendInfo> friends = new ArrayList<FriendInfo>();
		friends.add(friend("小明", "xiaoming"));
		friends.add(friend("阿狸", "ali"));
		friends.add(friend("Bob", null));
		FriendListAdapter adapter = new FriendListAdapter(friends, RuntimeEnvironment.getApplication());

		assertEquals(1, filter(adapter, "ali"));
		assertEquals("阿狸", adapter.getItem(0).nickName);
		assertEquals(1, filter(adapter, "小"));
		assertEquals("小明", adapter.getItem(0).nickName);
		assertEquals(0, filter(adapter, "zz"));
		assertEquals(3, filter(adapter, ""));
	}

	@Test
	public void rollBarLetterFindsFirstFriendOfThatInitial() {
		List<FriendInfo> friends = new ArrayList<FriendInfo>();
		friends.add(friend("8号", ""));
		friends.add(friend("阿狸", "ali"));
		friends.add(friend("小明", "xiaoming"));
		FriendListAdapter adapter = new FriendListAdapter(friends, RuntimeEnvironment.getApplication());
		assertEquals(2, adapter.getCharPos("X"));
		assertEquals(0, adapter.getCharPos("#"));
		assertEquals(-1, adapter.getCharPos("Q"));
	}
}
