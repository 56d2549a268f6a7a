/*
 * Shows an information page whose HTML text comes from the "AppInfoHtml" intent extra, with the
 * header menu icon hidden. The proceed button opens MainActivity with a slide transition and
 * finishes this activity, so pressing back does not return here.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import support.SupportFunction;

public class GeneralInfoActivity extends AppCompatActivity implements View.OnClickListener
{
	Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_info);
		// Wires the views. It must run after the layout is set so findViewById has views to find.
		setView();
	}

	private void setView()
	{
		// Set before the views are wired, because the header string and the proceed intent use it.
		mActivity = this;
		ImageView iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_menu.setVisibility(View.GONE);

		TextView tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(mActivity.getString(R.string.header_general_info));

		TextView tv_proceed = (TextView) findViewById(R.id.tv_proceed);
		tv_proceed.setOnClickListener(this);

		TextView tv_info = (TextView) findViewById(R.id.tv_info);
		// The extra's HTML is turned into styled text by SupportFunction.fromHtml before it is
		// shown.
		tv_info.setText(SupportFunction.fromHtml(getIntent().getStringExtra("AppInfoHtml")));
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_proceed:
				startActivity(new Intent(mActivity, MainActivity.class));
				// Must follow startActivity directly to set the enter and exit animations for this
				// switch.
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_right);
				finish();
				break;
		}
	}
}
