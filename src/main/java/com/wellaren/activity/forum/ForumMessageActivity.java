package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's messages screen, which is not part of this code: only its place, so that the intents
 * that open it resolve.
 */
public class ForumMessageActivity extends AppCompatActivity {
}
