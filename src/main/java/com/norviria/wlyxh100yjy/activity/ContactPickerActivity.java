/*
 * Shows the contact picker layout and creates an MQuery helper in initData. No views are bound and
 * no data is loaded, so the screen does nothing beyond showing its layout.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;

public class ContactPickerActivity extends BaseActivity
{
    
    private MQuery mq;
    
    @Override
    public void createActivity(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_contactpicker);
    }
    
    @Override
    public void initData()
    {
        mq = new MQuery(this);
        
    }
    
    @Override
    public void initView()
    {
        
    }
    
}
