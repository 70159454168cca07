/*
 * Captures the merged properties at the moment Spring resolves placeholders, so getContextProperty
 * can serve them statically; before that, lookups see an empty Properties and return null.
 */
package com.xc.opal.base.utils;

import java.io.IOException;
import java.util.Properties;

import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Loads the program's settings file for the Spring XML's ${...} placeholders and keeps its
 * values for static look-up.
 * */
public class ApplicationPropertyUtils extends PropertySourcesPlaceholderConfigurer {

	private static Properties contextProperties = new Properties();

	@Override
	protected Properties mergeProperties() throws IOException
	{
		Properties properties = super.mergeProperties();
		// The stored properties are replaced rather than merged, so the last configurer to run
		// wins.
		contextProperties = properties;
		return properties;
	}

	public static String getContextProperty(String name)
	{
		return contextProperties.getProperty(name);
	}
}
