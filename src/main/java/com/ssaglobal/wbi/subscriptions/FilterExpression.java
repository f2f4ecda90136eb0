package com.ssaglobal.wbi.subscriptions;

/**
 * A consumer filter of an active subscription: a comparison, or a logical expression of two filters.
 */
public abstract class FilterExpression {
}
