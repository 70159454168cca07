package com.xc.opal.base.web;

/**
 * Base class of the web controllers.
 * */
public abstract class BaseController {
}
