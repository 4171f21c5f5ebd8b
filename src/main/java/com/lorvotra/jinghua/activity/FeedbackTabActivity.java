/*
 * Hosts FeedbackActivity and FeedbackActivity2 as two tabs of a TabHost and switches between them
 * through a RadioGroup. The tags "feedback" and "feedback2" link each radio button to its tab. The
 * title back image gets its click listener from DevicesUtils.back.
 */
package com.lorvotra.jinghua.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.DevicesUtils;
import com.lorvotra.jinghua.utils.UmengAgent;

public class FeedbackTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "FeedbackTabActivity";
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButtonFeedback;
    private TabHost mTabHost;
    
    private ImageView mBack; 
    
    /**
     * Tab tags, also used as indicator labels; onCheckedChanged selects tabs by these same
     * strings.
     */
    private final String feedback2 = "feedback2";  
    private final String feedback = "feedback";  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.feedback_tab);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		// The listener is set before the tabs exist, so a check change must not happen until after
		// both addTab calls.
		mRadioGroup.setOnCheckedChangeListener(this);
		
		mRadioButtonFeedback = (RadioButton) findViewById(R.id.feedback_radio_group);
		
	    mBack = (ImageView) findViewById(R.id.title_back);
	    mBack.setOnClickListener(DevicesUtils.back(this));
		
		mTabHost = this.getTabHost();
		TabHost.TabSpec tab1 = this.mTabHost.newTabSpec(feedback);  
		TabHost.TabSpec tab2 = this.mTabHost.newTabSpec(feedback2);  
		
	    Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
	    tab1.setIndicator(feedback).setContent(feedbackIntent);
	    
	    Intent feedback2Intent = new Intent(this, FeedbackActivity2.class);
	    tab2.setIndicator(feedback2).setContent(feedback2Intent);
	    
	    this.mTabHost.addTab(tab1);  
	    this.mTabHost.addTab(tab2);
	    
	    // Done last so that, if this change fires onCheckedChanged, the "feedback" tab it selects
	    // already exists.
	    mRadioButtonFeedback.setChecked(true);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button id to the tab tag it shows; any other id is ignored.
		switch (checkedId) {
		case R.id.feedback_radio_group:
			mTabHost.setCurrentTabByTag(feedback);
			break;
		case R.id.feedback2_radio_group:
			mTabHost.setCurrentTabByTag(feedback2);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this, TAG);
	}
}
