/*
 * Builds a name-to-plugin table from an XML asset and forwards activity lifecycle calls to every
 * plugin in it. Each <plugin> element maps its name attribute to a class, named by its value
 * attribute, that is created through a constructor taking the KLWebView. The constructor fills the
 * table, getPlugin looks plugins up by name, and onDestroy drops the table.
 */
package com.braroza.webview.plugins;

import com.braroza.GlobalData;
import com.braroza.webview.KLWebView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KLPluginManager
{
	private HashMap<String, KLPlugin> pluginMap;

	public KLPluginManager(String configName, KLWebView webView)
	{
		pluginMap = new HashMap<String, KLPlugin>();

		this.initPlugins(configName, webView);
	}

	/**
	 * 初始化插件
	 */
	private void initPlugins(String configName, KLWebView webView)
	{

		try
		{
			// If the asset is missing or not valid XML, the exception is printed and the table
			// stays empty.
			InputStream in = GlobalData.sApplication.getAssets().open(configName);
			// 这里为创建DocumentBuilderFactory实例，并不代表创建XML Doc文档
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 生成一个文档实例
			Document document = builder.parse(in);
			// For example, <plugin name="common" value="com.braroza.webview.plugins.KLCommon"/>
			// registers KLCommon under "common".
			NodeList plugins = document.getElementsByTagName("plugin");
			for (int i = 0; i < plugins.getLength(); i++)
			{

				Element node = (Element) plugins.item(i);
				String name = node.getAttribute("name");
				String value = node.getAttribute("value");
				try
				{
					// The class must have a public constructor taking only a KLWebView. Otherwise
					// only this entry is skipped.
					Class<KLPlugin> classObj = (Class<KLPlugin>) Class.forName(value);
					Constructor<KLPlugin> con = classObj.getConstructor(new Class[]
					{ KLWebView.class });

					// A repeated name replaces the earlier plugin.
					pluginMap.put(name, con.newInstance(webView));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public KLPlugin getPlugin(String name)
	{
		// Returns null for names not registered.
		return pluginMap.get(name);
	}

	/**
	 * 程序暂停的时候回调
	 */
	public void onPause()
	{
		for (Iterator<Map.Entry<String, KLPlugin>> iter = pluginMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry<String, KLPlugin> entry = iter.next();
			KLPlugin plugin = entry.getValue();
			plugin.onPause();
		}
	}

	/**
	 * 程序重新运行的时候回调
	 */
	public void onResume()
	{
		for (Iterator<Map.Entry<String, KLPlugin>> iter = pluginMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry<String, KLPlugin> entry = iter.next();
			KLPlugin plugin = entry.getValue();
			plugin.onResume();
		}
	}

	/**
	 * 程序退出的时候回调
	 */
	public void onDestroy()
	{
		for (Iterator<Map.Entry<String, KLPlugin>> iter = pluginMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry<String, KLPlugin> entry = iter.next();
			KLPlugin plugin = entry.getValue();
			plugin.onDestroy();
		}

		// After this the table is gone, so neither getPlugin nor the lifecycle methods may be
		// called again.
		pluginMap = null;
	}
}
