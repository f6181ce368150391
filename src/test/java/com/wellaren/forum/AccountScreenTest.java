package com.wellaren.forum;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.popular.funny.picture.tumblr.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

public class AccountScreenTest extends ForumTestBase {

	@Test
	public void guestSeesSignInAndSignUpAndTheForumRows() {
		MainActivity activity = start(MainActivity.class, new Intent());
		assertEquals(Arrays.asList("Account", "Sign in=", "Sign up="), texts((ViewGroup) activity.findViewById(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "People=", "Statistics="), texts((ViewGroup) activity.findViewById(R.id.card_forum)));
	}
}
