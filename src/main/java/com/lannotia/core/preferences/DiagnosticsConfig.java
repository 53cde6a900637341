/*
 * Parses an XML configuration string into key/value pairs, stores each pair as a string in the
 * private DiagnosticsConfig preferences file, and lets getValue read them back. Pairs come from
 * both plain pair/key/value elements and a:pair/a:key/a:value elements. For each pair only the
 * first key element and the first value element are used, and a pair that lacks either is skipped.
 * A later pair with a repeated key overwrites the earlier one, and a new save never removes keys
 * that are already stored.
 */
package com.lannotia.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannotia.core.logger.ApLog;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DiagnosticsConfig {

	private SharedPreferences preferences;
	private static DiagnosticsConfig _instance = null;

	public static synchronized DiagnosticsConfig getInstance(Context context) {
		if (_instance == null) {
			_instance = new DiagnosticsConfig(context);
		}
		return _instance;
	}

	/**
	 * The constructor is public, so callers can create instances besides the one from getInstance;
	 * all of them share the same preferences file.
	 */
	public DiagnosticsConfig(Context context) {
		preferences = context.getSharedPreferences("DiagnosticsConfig", Context.MODE_PRIVATE);
	}

	public void saveConfig(String configXml) {

		try {
			Document doc = null;
			NodeList configs = null;
			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			dfactory.setNamespaceAware(true);
			try {
				// Reject DOCTYPE declarations so no external entities get resolved.
				dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// Parser does not support the feature; it does not resolve external entities anyway.
			}
			doc = dfactory.newDocumentBuilder().parse(new InputSource(new StringReader(configXml)));
			configs = doc.getElementsByTagName("pair");
			if (configs != null && configs.getLength() > 0) {
				for (int i = 0; i < configs.getLength(); i++) {
					NodeList keys = ((Element) configs.item(i)).getElementsByTagName("key");
					NodeList values = ((Element) configs.item(i)).getElementsByTagName("value");
					if (keys != null && keys.getLength() > 0) {
						if (values != null && values.getLength() > 0) {
							String key = keys.item(0).getTextContent();
							String value = values.item(0).getTextContent();
							preferences.edit().putString(key, value).commit();
						}
					}
				}
			}

			// getElementsByTagName matches the qualified name, so this picks elements written with
			// the literal prefix a, whatever namespace that prefix is bound to.
			configs = doc.getElementsByTagName("a:pair");
			if (configs != null && configs.getLength() > 0) {
				for (int i = 0; i < configs.getLength(); i++) {
					NodeList keys = ((Element) configs.item(i)).getElementsByTagName("a:key");
					NodeList values = ((Element) configs.item(i)).getElementsByTagName("a:value");
					if (keys != null && keys.getLength() > 0) {
						if (values != null && values.getLength() > 0) {
							String key = keys.item(0).getTextContent();
							String value = values.item(0).getTextContent();
							preferences.edit().putString(key, value).commit();
						}
					}
				}
			}

		} catch (Exception ex) {
			// Any parse or cast failure is only logged, and pairs committed before the failure
			// stay stored.
			ApLog.printStackTrace(ex);
		}
	}

	/**
	 * Returns null for a key that no save has stored.
	 */
	public String getValue(String key) {
		return preferences.getString(key, null);
	}
}
