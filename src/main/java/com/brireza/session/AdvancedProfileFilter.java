/*
 * An empty BaseFilter subclass that adds no fields or behaviour.
 */
package com.brireza.session;

public class AdvancedProfileFilter extends BaseFilter {

}
