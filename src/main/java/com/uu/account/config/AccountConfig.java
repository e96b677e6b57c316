/*
 * Lazily builds one process-wide holder of the account, board and storage server base URLs. The
 * URLs are read once from the account.properties asset when getInstance is first called. The
 * getters only return the cached strings, so a failed load leaves all three null for the life of
 * the process.
 */
package com.uu.account.config;

import android.content.Context;
import android.util.Log;

import com.uu.common.CommonModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 获取所有与账号相关的服务器访问地址，并封装为字符串值
 */
public class AccountConfig {

	private static volatile AccountConfig instance;
	
	/**
	 * The volatile field lets the unsynchronized first check see only a fully built instance.
	 * Without it, a thread could read the reference before the constructor's fields are written.
	 */
	public static AccountConfig getInstance()
	{
		if(instance == null)
		{
			//双重检查，防止多线程重复创建
			synchronized (AccountConfig.class) {
				if(instance == null) {
					instance = new AccountConfig();
				}
			}
		}
		return instance;
	}
	
	private String accountUrl;
	
	private String boardUrl;
	
	private String storageUrl;
	
	private AccountConfig()
	{
		Context context = CommonModule.getInstance().getContext();
		
		InputStream inputStream = null;
		
		try
		{
			inputStream = context.getAssets().open("account.properties");
			
			Properties properties = new Properties();
			properties.load(inputStream);
			
			final String key = CommonModule.getInstance().isSimpleVersion() ? "" : "-t";
			
			// When the uu.server system property is set, it replaces all three URLs with the same
			// value.
			this.accountUrl = System.getProperty("uu.server", String.format("https://%s%s.service.example", properties.get("account_url"), key));
			this.boardUrl = System.getProperty("uu.server", String.format("https://%s%s.service.example", properties.get("board_url"), key));
			this.storageUrl = System.getProperty("uu.server", String.format("https://%s%s.service.example", properties.get("storage_url"), key));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(AccountConfig.class.toString(), "Configure#initConfigure occor Exception");
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					// 关闭IO流异常
					e.printStackTrace();
				}
			}
		}
	}

	public final String getAccountUrl() {
		return accountUrl;
	}
	
	public final String getBoardUrl() {
		return boardUrl;
	}
	
	public final String getStorageUrl() {
		return storageUrl;
	}

}
