/*
 * Shows the activity_account layout with one TextView set to a fixed line of text at size 30,
 * scrolling horizontally and focusable.
 */
package com.example.hoo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cc.steam.sw.R;

public class MainActivity extends Activity {
	

	TextView mTextView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		mTextView = (TextView)findViewById(R.color.encode_view);
		mTextView.setText("沉鱼落雁，闭月羞花，美的无处藏，人在身旁，如沐春光");
		mTextView.setTextSize(30);
		mTextView.setHorizontallyScrolling(true);
		mTextView.setFocusable(true);
	}

}
