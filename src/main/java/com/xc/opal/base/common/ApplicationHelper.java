/*
 * Keeps the context that Spring passes to this bean in a static field, so code without injection
 * can reach it through getApplicationContext; until Spring has created the bean, the getter
 * returns null.
 */
package com.xc.opal.base.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the Spring application context; registered as a bean so that Spring hands it the context.
 * */
public class ApplicationHelper implements ApplicationContextAware {

	/**
	 * Static, so if several contexts create this bean, the last one to set it wins.
	 */
	private static ApplicationContext applicationContext = null;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException
	{
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext()
	{
		return applicationContext;
	}
}
