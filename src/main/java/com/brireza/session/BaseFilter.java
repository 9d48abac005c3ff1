/*
 * An empty abstract base that ProfileFilter and AdvancedProfileFilter extend.
 */
package com.brireza.session;

public abstract class BaseFilter {

}
