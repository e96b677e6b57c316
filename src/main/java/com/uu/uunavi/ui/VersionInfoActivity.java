/*
 * Shows the app version, links to the privacy, usage-agreement and cooperation pages, and an
 * update check, plus a badge when a newer version exists. The three link URLs are read from
 * VersionHelper once in onCreate and sent to WebViewActivity with a type code. The badge is set in
 * onResume and again whenever HelpManager reports a news-state change. That listener is registered
 * in onCreate and removed in onDestroy. Taps on the two log views are recorded in clickS, and the
 * right sequence calls openDebugMode.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.setting.HelpInfoListener;
import com.uu.uunavi.biz.mine.setting.HelpManager;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.VersionHelper;

/**
 * 版本信息
 *
 */
public class VersionInfoActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView updateBadge;
    private TextView log1View;
    private TextView log2View;
    private VersionHelper versionHelper;
    
    /**
     * These are the fragments appended to clickS: a Log1 tap adds "1" and a Log2 tap adds "2".
     */
    private final String clickString1 = "1";
    private final String clickString2 = "2";
    /**
     * Holds the tap sequence; it starts empty and onClick only ever appends to it.
     */
    public String clickS = "";
    
    private String openUrl;
    private String useAgreeUrl;
    private String teamUrl;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_setting_versioninformation);
       // 标题
        versionHelper = new VersionHelper(this);
        // Registered before the views are looked up, which is why initAppIfNeeded checks the badge
        // for null.
        HelpManager.getInstance().addListener(helpListener);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        TextView title = (TextView) titleLayout.findViewById(R.id.common_title_name);
        title.setText(getResources().getString(R.string.version_info));
        ImageButton backButton = (ImageButton) titleLayout.findViewById(R.id.common_title_back);
        ImageButton rightBackButton = (ImageButton) titleLayout.findViewById(R.id.common_title_right_btn);
        rightBackButton.setVisibility(RelativeLayout.VISIBLE);
        // 标题end
        backButton.setOnClickListener(this);
        rightBackButton.setOnClickListener(this);
        TextView version = (TextView) findViewById(R.id.version);
        version.setText(versionHelper.getVersionText());
        LinearLayout checkupdateLayout = (LinearLayout) findViewById(R.id.checkupdate);
        checkupdateLayout.setOnClickListener(this);
        updateBadge = (ImageView) findViewById(R.id.new_checkupdate);
        log1View = (TextView) this.findViewById(R.id.Log1);
        log2View = (TextView) this.findViewById(R.id.Log2);
        
        /* 隐私政策 */
        TextView openText = (TextView) this.findViewById(R.id.privateTrategy);
        openText.setOnClickListener(this);

        /* 使用协议 */
        TextView useAgreeText = (TextView) this.findViewById(R.id.use_agreement);
        useAgreeText.setOnClickListener(this);
        
        /* 商务合作 */
        TextView teamText = (TextView)this.findViewById(R.id.commercial_cooperate);
        teamText.setOnClickListener(this);
        log1View.setOnClickListener(this);
        log2View.setOnClickListener(this);
        
        /* 隐私政策打开的Url */
        openUrl = versionHelper.getPrivacyUrl();
        
        /* 使用协议打开的Url */
        useAgreeUrl = versionHelper.getAgreementUrl();
        
        /* 商务合作打开的Url */
    
        teamUrl = versionHelper.getCooperationUrl();
    }

    public void onClick(View view)
    {
        int id = view.getId();
        Intent intent = new Intent();
        
        switch (id)
        {
            /* 返回 */
            case R.id.common_title_back:
                finish();
                break;
            
            /* 主页 */
            case R.id.common_title_right_btn:
                backToMain();
                break;
            
            // Log1/Log2 点击序列为 "121212" 时触发隐藏功能
            case R.id.Log1:
            	
            	if("".equals(clickS) || clickS == null)
            	{
            		clickS = clickString1;
            	}
            	else
            	{
            		clickS += clickString1;
            	}
            	
            	break;
            	
            case R.id.Log2:
            	
            	clickS += clickString2;
            	// The check runs only on Log2 taps, so the sequence must end there. Trace: Log1,
            	// Log2, Log1, Log2, Log1, Log2 builds "1", "12", "121", "1212", "12121", "121212",
            	// and the last tap calls openDebugMode.
            	if(clickS.compareTo("121212")==0 )
            	{
            	    versionHelper.openDebugMode();
            	}
            	break;
             
            /* 打开隐私政策 */
            case R.id.privateTrategy:
                
            	intent = new Intent();
                intent.setClass(VersionInfoActivity.this, WebViewActivity.class);
                // Type 1 goes with the privacy URL, 2 with the agreement URL and 3 with the
                // cooperation URL, each under the webViewUrl key.
                intent.putExtra("type",1);
                intent.putExtra("webViewUrl", openUrl);
                startActivity(intent);
                break;
                
            /* 使用协议 */
            case R.id.use_agreement:
                
                intent.setClass(VersionInfoActivity.this, WebViewActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("webViewUrl", useAgreeUrl);
                startActivity(intent);
                break;
                
            /* 商务合作 * */
            case R.id.commercial_cooperate:
                
                intent.setClass(VersionInfoActivity.this, WebViewActivity.class);
                intent.putExtra("webViewUrl", teamUrl);
                intent.putExtra("type",3);
                startActivity(intent);
                break;
            
            /* 检查升级 */
            case R.id.checkupdate:
                
                // VersionHelper performs the update check. Whether the badge then changes depends
                // on the onResume check and the news-state callback.
                versionHelper.checkUpdate();
                break;
                
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only ever shows the badge. Nothing on this screen hides it again once it is visible.
        if (VersionHelper.hasNewVersion())
        {
            updateBadge.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy()
    {
        // Removed before the framework teardown, so HelpManager stops calling into this activity
        // once it is destroyed.
        HelpManager.getInstance().removeListener(helpListener);
        super.onDestroy();
    }


    
    private HelpInfoListener helpListener = new HelpInfoListener()
    {
        // Help-info changes are ignored on this screen.
        @Override
        public final void onHelpInfoChanged()
        {
        }
        
        @Override
        public final void onNewsStateChanged()
        {
            // When version info changes, the same badge check is repeated, on the UI thread.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    initAppIfNeeded();
                }
            });
        }
    };
    
    
    /**
     * 有新版本时显示升级提示图标
     */
    protected final void initAppIfNeeded() {
        try {
            // Reads VersionManager directly instead of VersionHelper as onResume does. Any
            // exception from the check is logged and leaves the badge unchanged.
            if (VersionManager.getInstance().hasNewVersion() && updateBadge != null) {
                updateBadge.setVisibility(View.VISIBLE);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
