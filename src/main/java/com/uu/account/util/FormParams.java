/*
 * Flattens a JSON object into form name/value pairs for posting; null input gives null. Each key
 * is read as a string. Keys with an empty name or value, or whose value cannot be read, are
 * dropped without stopping the rest.
 */
package com.uu.account.util;

import com.uu.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 生成表单提交的参数列表
 */
public class FormParams {

	public static List<NameValuePair> toNameValuePairs(JSONObject obj)
	{
		if (obj == null) return null;
		
		@SuppressWarnings("unchecked")
		Iterator<String> iterator = obj.keys();

		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		
		if (iterator == null) return parames;
		
		while(iterator.hasNext())
		{
			try
			{
				String name = iterator.next();
				String value = obj.getString(name);
				
				if (ValueUtil.isNotEmpty(name) && ValueUtil.isNotEmpty(value))
				{
					parames.add(new BasicNameValuePair(name, value));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return parames;
	}
}
